// Stand-in for the Bukkit server API: a plugin as the server enables and disables it.
package org.bukkit.plugin;

public interface Plugin
{
	void onEnable();

	void onDisable();
}
