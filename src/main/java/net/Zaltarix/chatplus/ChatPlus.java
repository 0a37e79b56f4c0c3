/*
 * Bukkit plugin entry point that loads settings and channels from config.yml, then wires up the
 * channel manager and event listener. onEnable runs in a fixed order: read and colour the prefix,
 * reset the config when asked, build ChannelManager over the shared map and set, stop if the
 * config disables the plugin or no Vault permission provider is registered, create a Channel for
 * each configured entry, make sure a Global channel exists, place online players in it, and last
 * register the listener.
 */
package net.Zaltarix.chatplus;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class ChatPlus extends JavaPlugin
{	
	Logger log = Logger.getLogger("Minecraft");
	ProjectFunctions pf = new ProjectFunctions();
	ListenerMethods listener = new ListenerMethods();
	/**
	 * Player-to-channel map shared by reference with ChannelManager and every Channel.
	 */
	public Map<Player, Channel> playerChannel = new HashMap<Player, Channel>();
	/**
	 * Channels are compared by identity, as Channel has no equals or hashCode.
	 */
	public Set<Channel> channelList = new HashSet<Channel>();
	public static Economy econ = null;
	public static Permission perms = null;
	FileConfiguration file = null;
	static String version = "1.1.1";
	public ChannelManager channelManager = null;
	String prefix = "";

	@Override
	public void onEnable()
	{
		
		//Define file
		file = this.getConfig();
		
		if (!file.contains("Prefix"))
		{
			file.set("Prefix", "[ChatPlus]");
		}
		prefix = file.getString("Prefix");
		// Replaces each "&" plus colour or format code with the matching ChatColor code, so
		// "&a[Chat]" becomes the green code followed by "[Chat]".
		if(prefix.contains("&1")){prefix = prefix.replace("&1", ChatColor.DARK_BLUE.toString());}if(prefix.contains("&0")){prefix = prefix.replace("&0", ChatColor.BLACK.toString());}if(prefix.contains("&2")){prefix = prefix.replace("&2", ChatColor.DARK_GREEN.toString());}if(prefix.contains("&3")){prefix = prefix.replace("&3", ChatColor.DARK_AQUA.toString());}if(prefix.contains("&4")){prefix = prefix.replace("&4", ChatColor.DARK_RED.toString());}if(prefix.contains("&5")){prefix = prefix.replace("&5", ChatColor.DARK_PURPLE.toString());}if(prefix.contains("&6")){prefix = prefix.replace("&6", ChatColor.GOLD.toString());}if(prefix.contains("&7")){prefix = prefix.replace("&7", ChatColor.GRAY.toString());}if(prefix.contains("&8")){prefix = prefix.replace("&8", ChatColor.DARK_GRAY.toString());}if(prefix.contains("&9")){prefix = prefix.replace("&9", ChatColor.BLUE.toString());}if(prefix.contains("&a")){prefix = prefix.replace("&a", ChatColor.GREEN.toString());}if(prefix.contains("&b")){prefix = prefix.replace("&b", ChatColor.AQUA.toString());}if(prefix.contains("&c")){prefix = prefix.replace("&c", ChatColor.RED.toString());}if(prefix.contains("&d")){prefix = prefix.replace("&d", ChatColor.LIGHT_PURPLE.toString());}if(prefix.contains("&e")){prefix = prefix.replace("&e", ChatColor.YELLOW.toString());}if(prefix.contains("&f")){prefix = prefix.replace("&f", ChatColor.WHITE.toString());}if(prefix.contains("&k")){prefix = prefix.replace("&k", ChatColor.MAGIC.toString());}if(prefix.contains("&l")){prefix = prefix.replace("&l", ChatColor.BOLD.toString());}if(prefix.contains("&m")){prefix = prefix.replace("&m", ChatColor.STRIKETHROUGH.toString());}if(prefix.contains("&n")){prefix = prefix.replace("&n", ChatColor.UNDERLINE.toString());}if(prefix.contains("&o")){prefix = prefix.replace("&o", ChatColor.ITALIC.toString());}if(prefix.contains("&r")){prefix = prefix.replace("&r", ChatColor.RESET.toString());}
		
		// Runs when ResetConfig is missing or true: the file on disk is deleted and reloaded, then
		// defaults are written and saved. The prefix above was already read from the earlier
		// config and is not computed again.
		if (!file.getKeys(true).contains("ResetConfig") || file.getBoolean("ResetConfig"))
		{
			File configdel = new File(getDataFolder(), "config.yml");
            configdel.delete();
			reloadConfig();
			file = this.getConfig();
			file.set("ResetConfig", false);
			file.set("Enabled", true);
			file.set("LocalDistance", 50);
			file.set("channels.global.global", true);
			this.saveConfig();
			Logger.getLogger("Minecraft").info("[ChatPlus] Configuration file reset.");
		}
		//Define channelManager
		channelManager = new ChannelManager(playerChannel, channelList, this);
		// When Enabled is absent it is set to true in memory only; it reaches disk at the next
		// saveConfig call.
		if (file.contains("Enabled"))
		{
			if (!file.getBoolean("Enabled"))
			{
				Logger.getLogger("Minecraft").warning("[ChatPlus] Configuration set to disable plugin.");
				Logger.getLogger("Minecraft").warning("[ChatPlus] Disabling.");
				Bukkit.getServer().getPluginManager().disablePlugin(this);
				return;
			}
		} else
		{
			file.set("Enabled", true);
		}
		
		if (!setupPermission())
        {
        	// No supported permissions plugin detected.
			log.warning("[ChatPlus] No supported permissions plugin found! Disabling!");
	        getServer().getPluginManager().disablePlugin(this);
	        return;
        }
		
		// Each key under "channels" becomes one channel; a missing global flag reads as false, and
		// a password is set only when its key is present.
		Set<String> channelKeys = file.getConfigurationSection("channels").getKeys(false);
		Object[] channelKeyArray = channelKeys.toArray();
		String[] channelNames = new String[channelKeys.size()];
		for (int i = 0; i < channelKeys.size(); i++)
		{
			channelNames[i] = channelKeyArray[i].toString();
		}
		for (int i = 0; i < channelNames.length; i++)
		{
			boolean channelGlobal = file.getBoolean("channels." + channelNames[i] + ".global");
			if (file.contains("channels." + channelNames[i] + ".password"))
			{
				String channelPass = file.getString("channels." + channelNames[i] + ".password");
				channelList.add(new Channel(channelNames[i], channelPass, this, channelGlobal));
			} else
			{
				channelList.add(new Channel(channelNames[i], null, this, channelGlobal));
			}
		}
		// getChannelExact ignores case, so a configured "global" counts; when none exists the
		// lookup returns null, contains(null) is false and a public Global channel is added.
		if (!channelList.contains(channelManager.getChannelExact("Global")))
		{
			channelList.add(new Channel("Global", null, this, true));
		}
		// Players already online, as after a reload, are put in Global as a join would put them.
		Player[] players = getServer().getOnlinePlayers();
		for (int i = 0; i < players.length; i++)
		{
			channelManager.setPlayerChannel(players[i], channelManager.getChannelExact("Global"));
		}
		// Both helpers get the plugin reference before the listener starts receiving events.
		listener.storeInstance(this);
		pf.storeInstance(this);
		getServer().getPluginManager().registerEvents(listener, this);
		Logger.getLogger("Minecraft").info("[ChatPlus] Enabled!");
	}
	
	public void onPlayerJoin(PlayerJoinEvent event)
	{
	}

	@Override
	public void onDisable()
	{
		log.info("[ChatPlus] Disabling.");
	}
	
	/**
	 * Looks up the Vault Permission provider in Bukkit's services manager and stores it in the
	 * static perms field; returns false when none is registered.
	 */
	private boolean setupPermission()
    {
        RegisteredServiceProvider<Permission> rsp = getServer().getServicesManager().getRegistration(Permission.class);
        if (rsp == null)
        {
            return false;
        }
        perms = rsp.getProvider();
        return (perms != null);
    }
}
