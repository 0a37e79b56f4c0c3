// Stand-in for the Bukkit server API: the base of a plugin's main class, with its server, its
// data folder and its config.yml there.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin
{
	private Server server = null;
	private File dataFolder = null;
	private FileConfiguration config = null;

	/**
	 * Called by the server that loads the plugin, before it is enabled.
	 */
	public final void init(Server server, File dataFolder)
	{
		this.server = server;
		this.dataFolder = dataFolder;
	}

	public Server getServer()
	{
		return server;
	}

	public File getDataFolder()
	{
		return dataFolder;
	}

	/**
	 * The first call reads config.yml; later calls return the same object until reloadConfig.
	 */
	public FileConfiguration getConfig()
	{
		if (config == null)
		{
			reloadConfig();
		}
		return config;
	}

	/**
	 * Reads config.yml again into a new configuration object.
	 */
	public void reloadConfig()
	{
		config = new FileConfiguration();
		try
		{
			config.load(new File(dataFolder, "config.yml"));
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public void saveConfig()
	{
		try
		{
			getConfig().save(new File(dataFolder, "config.yml"));
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void onEnable()
	{
	}

	@Override
	public void onDisable()
	{
	}
}
