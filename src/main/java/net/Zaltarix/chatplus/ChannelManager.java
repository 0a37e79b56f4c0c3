/*
 * Looks up, creates and removes channels in the plugin's shared channel set and records each
 * player's channel, using the same map and set objects that ChatPlus owns. Creating and removing
 * also write or clear the channel's section under "channels." in the config and save it at once.
 */
package net.Zaltarix.chatplus;

import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class ChannelManager
{
	private Map<Player, Channel> playerChannel = null;
	private Set<Channel> channelList = null;
	private ChatPlus plugin = null;
	private FileConfiguration file = null;
	
	public ChannelManager(Map<Player, Channel> playerChannel, Set<Channel> channelList, ChatPlus plugin)
	{
		this.playerChannel = playerChannel;
		this.channelList = channelList;
		this.plugin = plugin;
		this.file = plugin.file;
	}

	/**
	 * Returns the first channel whose name starts with the given text, ignoring case, so "gl"
	 * finds "Global"; with several matches the result follows the set's iteration order, an empty
	 * string matches any channel, and null means no match.
	 */
	public Channel getChannel(String name)
	{
		Object[] channelOArray = channelList.toArray();
		Channel[] channelArray = new Channel[channelOArray.length];
		for (int i = 0; i < channelOArray.length; i++)
		{
			channelArray[i] = (Channel) channelOArray[i];
		}
		for (int i = 0; i < channelArray.length; i++)
		{
			if (channelArray[i].getChannelName().toLowerCase().startsWith(name.toLowerCase()))
			{
				return channelArray[i];
			}
		}
		return null;
	}

	public void setPlayerChannel(Player player, Channel channel)
	{
		playerChannel.put(player, channel);
	}

	public Channel createChannel(String channelName, boolean global, String channelPassword)
	{
		Channel createdChannel = new Channel(channelName, channelPassword, plugin, global);
		channelList.add(createdChannel);
		if (channelPassword != null)
		{
			file.set("channels." + channelName + ".password", channelPassword);
		}
		file.set("channels." + channelName + ".global", global);
		plugin.saveConfig();
		return createdChannel;
	}

	/**
	 * Members are moved to global first, then the config section is cleared by setting it to null
	 * and the channel is dropped from the set.
	 */
	public void removeChannel(Channel removeChannel)
	{
		removeChannel.kickAll();
		file.set("channels." + removeChannel.getChannelName(), null);
		channelList.remove(removeChannel);
		plugin.saveConfig();
	}

	public Channel getPlayerChannel(Player player)
	{
		return playerChannel.get(player);
	}

	public Channel getChannelExact(String name)
	{
		Object[] channelOArray = channelList.toArray();
		Channel[] channelArray = new Channel[channelOArray.length];
		for (int i = 0; i < channelOArray.length; i++)
		{
			channelArray[i] = (Channel) channelOArray[i];
		}
		for (int i = 0; i < channelArray.length; i++)
		{
			if (channelArray[i].getChannelName().equalsIgnoreCase(name))
			{
				return channelArray[i];
			}
		}
		return null;
	}

	/**
	 * Builds a new array on each call, so callers may change it without touching the set.
	 */
	public Channel[] getChannelList()
	{
		Object[] channelOArray = channelList.toArray();
		Channel[] channelArray = new Channel[channelOArray.length];
		for (int i = 0; i < channelOArray.length; i++)
		{
			channelArray[i] = (Channel) channelOArray[i];
		}
		return channelArray;
	}
}
