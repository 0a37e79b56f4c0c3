/*
 * Holds the plugin reference handed over by ChatPlus.onEnable through storeInstance.
 */
package net.Zaltarix.chatplus;

import java.util.Properties;

import org.bukkit.configuration.file.FileConfiguration;

public class ProjectFunctions
{
	ChatPlus plugin = null;
	FileConfiguration file = null;
	Properties prop = null;
	
	public void storeInstance(ChatPlus plugin)
	{
		this.plugin = plugin;
	}
}
