/*
 * A chat channel with a name, optional password and a global flag. Membership is not held here but
 * read from the plugin's shared player-to-channel map, so a player belongs to whichever channel
 * that map points to. Messages go out by scanning online players against that map, and kicking
 * moves entries to the channel named global through the ChannelManager.
 */
package net.Zaltarix.chatplus;

import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class Channel
{
	private String name = null;
	private String password = null;
	/**
	 * Same map object as plugin.playerChannel, so changes made through
	 * ChannelManager.setPlayerChannel are seen here.
	 */
	private Map<Player, Channel> playerChannel = null;
	private ChatPlus plugin = null;
	private boolean global = true;
	private ChannelManager channelManager = null;
	
	public Channel(String name, String password, ChatPlus plugin, boolean global)
	{
		this.name = name;
		this.password = password;
		this.playerChannel = plugin.playerChannel;
		this.plugin = plugin;
		this.global = global;
		this.channelManager = plugin.channelManager;
	}
	
	public String getChannelName()
	{
		return this.name;
	}
	
	/**
	 * A channel with no password accepts any input, null included; otherwise only an exact,
	 * case-sensitive match passes.
	 */
	public boolean comparePassword(String inputPassword)
	{
		if (password == null)
		{
			return true;
		}
		if (inputPassword == null)
		{
			return false;
		}
		if (inputPassword.equals(this.password))
		{
			return true;
		} else
		{
			return false;
		}
	}
	
	public void sendChannelMessage(String message)
	{
		Player[] players = plugin.getServer().getOnlinePlayers();
		for (int i = 0; i < players.length; i++)
		{
			// Channel does not override equals, so this is an identity check against the map
			// entry.
			if (playerChannel.get(players[i]).equals(this))
			{
				players[i].sendMessage(message);
			}
		}
	}
	
	public boolean isChannelGlobal()
	{
		if (global)
		{
			return true;
		}
		return false;
	}

	public void kick(Player player)
	{
		// Sent before the move, so the kicked player is not yet in global and does not get this
		// line; getChannelExact ignores case, so "global" also finds a channel named "Global".
		channelManager.getChannelExact("global").sendChannelMessage(ChatColor.GREEN + "[" + ChatColor.RED + "ChatPlus" + ChatColor.GREEN + "] " + ChatColor.BLUE + player.getDisplayName() + " joined the channel.");
		channelManager.setPlayerChannel(player, channelManager.getChannelExact("global"));
		player.sendMessage(ChatColor.RED + "Kicked from " + name);
		player.sendMessage(ChatColor.GREEN + "[" + ChatColor.RED + "ChatPlus" + ChatColor.GREEN + "] " + ChatColor.BLUE + "Now talking in global chat.");
	}

	/**
	 * This moves the online players of this channel to global.
	 */
	public void kickAll()
	{
		Player[] players = plugin.getServer().getOnlinePlayers();
		for (int i = 0; i < players.length; i++)
		{
			if (!playerChannel.get(players[i]).equals(this))
			{
				continue;
			}
			channelManager.getChannelExact("global").sendChannelMessage(ChatColor.GREEN + "[" + ChatColor.RED + "ChatPlus" + ChatColor.GREEN + "] " + ChatColor.BLUE + players[i].getDisplayName() + " joined the channel.");
			channelManager.setPlayerChannel(players[i], channelManager.getChannelExact("global"));
			players[i].sendMessage(ChatColor.RED + "Kicked from " + name);
			players[i].sendMessage(ChatColor.GREEN + "[" + ChatColor.RED + "ChatPlus" + ChatColor.GREEN + "] " + ChatColor.BLUE + "Now talking in global chat.");
		}
	}
}
