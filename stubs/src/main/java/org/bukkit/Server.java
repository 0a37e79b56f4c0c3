// Stand-in for the Bukkit server API: what a plugin may ask of the server it runs in.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;

public interface Server
{
	Player[] getOnlinePlayers();

	Player getPlayer(String name);

	PluginManager getPluginManager();

	ServicesManager getServicesManager();
}
