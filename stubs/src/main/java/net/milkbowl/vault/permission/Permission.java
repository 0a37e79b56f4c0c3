// Stand-in for Vault's permission API: answers whether a player holds a permission node. The
// permissions plugin, here the stand-in server, provides it.
package net.milkbowl.vault.permission;

import org.bukkit.entity.Player;

public abstract class Permission
{
	public abstract boolean has(Player player, String permission);
}
