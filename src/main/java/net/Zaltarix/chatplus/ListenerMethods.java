/*
 * Listens for player joins, slash commands and chat, and runs a chat channel system on top of the
 * plugin's shared channel manager. storeInstance must run first, because it copies the permission
 * handler, channel manager, message prefix and local chat range into fields that every handler
 * reads. A player who joins the server is put in the Global channel. The /ChatPlus command is
 * parsed by token count and then by sub-command, and lets players list, join, create and remove
 * channels and kick players from them, each behind its own permission node. Chat events are then
 * narrowed so that only players in the sender's channel receive the message; for a non-global
 * channel they must also be in the same world and within range, and players with the spy
 * permission get a copy of what they were cut off from.
 */
package net.Zaltarix.chatplus;

import java.util.Set;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;

public class ListenerMethods implements Listener
{
	Logger log = Logger.getLogger("Minecraft");
	ProjectFunctions pf = null;
	/**
	 * Owning plugin; the kick branch uses its server handle to resolve online players by name.
	 */
	ChatPlus plugin = null;
	FileConfiguration file = null;
	Economy econ = null;
	Permission perms = null;
	boolean paymentonaccept = false;
	String version = "";
	/**
	 * Holds every channel and each player's current channel; all three handlers read and change
	 * player placement through it.
	 */
	ChannelManager channelManager = null;
	/**
	 * Local chat radius in blocks, used as an exclusive limit in playerChat; it stays 50 until
	 * storeInstance reads the config.
	 */
	int distance = 50;
	/**
	 * Put in front of the join, leave and now-talking notices, followed by a single space.
	 */
	String prefix = "";
	/**
	 * Handlers dereference channelManager, perms and file, which are null until this runs, so it
	 * must be called before any event reaches this listener.
	 */
	public void storeInstance(ChatPlus Plugin)
	{
		plugin = Plugin;
		pf = Plugin.pf;
		econ = ChatPlus.econ;
		perms = ChatPlus.perms;
		file = Plugin.file;
		version = ChatPlus.version;
		channelManager = Plugin.channelManager;
		// A zero or negative setting falls back to 50; getInt also yields 0 for a missing key, so
		// an absent LocalDistance gives 50 as well.
		distance = file.getInt("LocalDistance");
		if (distance <= 0)
		{
			distance = 50;
		}
		prefix = Plugin.prefix;
	}
	
	@EventHandler
	public void playerLogin(PlayerJoinEvent event)
	{
		// Every join, including a reconnect, resets the player to Global, so channel choice does
		// not carry over between sessions.
		channelManager.setPlayerChannel(event.getPlayer(), channelManager.getChannelExact("Global"));
		channelManager.getChannelExact("global").sendChannelMessage(prefix + " " + event.getPlayer().getDisplayName() + " joined the channel.");
		event.getPlayer().sendMessage(prefix + " " + "Now talking in Global chat.");
	}
	
	@EventHandler
	public void playerCommand(PlayerCommandPreprocessEvent event)
	{
		Player player = event.getPlayer();
		Channel joinedChannel = null;
		Channel createdChannel = null;
		Channel partedChannel = null;
		String cmd = event.getMessage();
		// Tokens split on any run of whitespace, so "/chatplus  join   Trade pw" gives four
		// tokens: the command, the sub-command, the channel and the password.
		String[] command = cmd.split("\\s+");
		// The command word is matched case-insensitively; any other command passes through this
		// handler untouched.
		if (command[0].equalsIgnoreCase("/ChatPlus"))
		{
			// ChatPlus.use gates the whole command, including help; each acting sub-command then
			// checks its own node as well.
			if (perms.has(player, "ChatPlus.use"))
			{
				// The token count picks the branch first and the sub-command second, so the same
				// word can act or print usage depending on how many arguments follow it.
				if (command.length == 1)
				{
					player.sendMessage(ChatColor.RED + "ChatPlus commands:");
					player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "join " + ChatColor.YELLOW + "<Channel> [Password]");
					player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "create " + ChatColor.YELLOW + "<Channel> [G(lobal)/l(ocal)] [Password]");
					player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "remove " + ChatColor.YELLOW + "<Channel>");
					player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "kick " + ChatColor.YELLOW + "<Player>");
					player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "kickall " + ChatColor.YELLOW + "<Channel>");
					player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "list " + ChatColor.YELLOW + "[Page]");
					player.sendMessage(ChatColor.AQUA + "<Required> [Optional]");
				}
				else if (command.length == 2)
				{
					if (command[1].equalsIgnoreCase("join"))
					{
						if (perms.has(player, "ChatPlus.join"))
						{
							// The old channel is captured before the move so the departure notice
							// reaches the channel being left, not Global.
							partedChannel = channelManager.getPlayerChannel(player);
							channelManager.getChannelExact("global").sendChannelMessage(prefix + " " + player.getDisplayName() + " joined the channel.");
							channelManager.setPlayerChannel(player, channelManager.getChannelExact("global"));
							partedChannel.sendChannelMessage(prefix + " " + player.getDisplayName() + " left the channel.");
							player.sendMessage(ChatColor.GREEN + "You have been moved to the global chat.");
						}
						else
						{
							player.sendMessage(ChatColor.RED + "You don't have permission to do that.");
						}
					}
					else if (command[1].equalsIgnoreCase("create"))
					{
						player.sendMessage(ChatColor.RED + "Invalid usage.");
						player.sendMessage(ChatColor.RED + "Create: Creates a new channel.");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "create " + ChatColor.YELLOW + "<Channel> [G(lobal)/l(ocal)] [Password]");
						player.sendMessage(ChatColor.AQUA + "<Required> [Optional]");
					}
					else if (command[1].equalsIgnoreCase("remove"))
					{
						player.sendMessage(ChatColor.RED + "Invalid usage.");
						player.sendMessage(ChatColor.RED + "Remove: Removes a channel.");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "remove " + ChatColor.YELLOW + "<Channel>");
						player.sendMessage(ChatColor.AQUA + "<Required> [Optional]");
					}
					else if (command[1].equalsIgnoreCase("kick"))
					{
						player.sendMessage(ChatColor.RED + "Invalid usage.");
						player.sendMessage(ChatColor.RED + "Kick: Kicks a player into default chat.");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "kick " + ChatColor.YELLOW + "<Player>");
						player.sendMessage(ChatColor.AQUA + "<Required> [Optional]");
					}
					else if (command[1].equalsIgnoreCase("kickall"))
					{
						player.sendMessage(ChatColor.RED + "Invalid usage.");
						player.sendMessage(ChatColor.RED + "Kickall: Kicks all players from a channel.");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "kickall " + ChatColor.YELLOW + "<Channel>");
						player.sendMessage(ChatColor.AQUA + "<Required> [Optional]");
					}
					else if (command[1].equalsIgnoreCase("list"))
					{
						if (perms.has(player, "ChatPlus.list"))
						{
							// Bare "list" always shows page 1; the paged form with a page number
							// is handled in the three-token branch.
							Channel[] channelArray = channelManager.getChannelList();
							// Four channels per page, rounded up: 9 channels give ceil(9 / 4.0) =
							// 3 pages.
							int pages = (int) Math.ceil((double) channelArray.length / 4);
							player.sendMessage(ChatColor.RED + "Channel Name : Global : Password protected (Page 1/" + pages + ")");
							// Prints at most four rows and stops early when the list runs out, so
							// with 2 channels only indices 0 and 1 are shown.
							for (int i = 0; i < 4; i++)
							{
								if (i == channelArray.length)
								{
									break;
								}
								else
								{
									String passwordProtected = "";
									String channelGlobal = "";
									if(channelArray[i].isChannelGlobal())
									{
										channelGlobal = "Yes";
									}
									else
									{
										channelGlobal = "No";
									}
									// A channel whose password check passes for null is reported
									// as unprotected; any other result counts as protected.
									if (channelArray[i].comparePassword(null))
									{
										passwordProtected = "No";
									}
									else
									{
										passwordProtected = "Yes";
									}
									player.sendMessage(ChatColor.GREEN + channelArray[i].getChannelName() + ChatColor.BLUE + " : " + ChatColor.GREEN + channelGlobal + ChatColor.BLUE + " : " + ChatColor.GREEN + passwordProtected);
								}
							}   
						}
						else
						{
							player.sendMessage(ChatColor.RED + "You don't have permission to do that.");
						}
					}
					else
					{
						player.sendMessage(ChatColor.RED + "Invalid sub-command. ChatPlus commands:");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "join " + ChatColor.YELLOW + "<Channel> [Password]");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "create " + ChatColor.YELLOW + "<Channel> [G(lobal)/l(ocal)] [Password]");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "remove " + ChatColor.YELLOW + "<Channel>");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "kick " + ChatColor.YELLOW + "<Player>");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "kickall " + ChatColor.YELLOW + "<Channel>");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "list " + ChatColor.YELLOW + "[Page]");
						player.sendMessage(ChatColor.AQUA + "<Required> [Optional]");
					}
				}
				else if (command.length == 3)
				{
					// With three tokens, join carries no password, so only channels that accept a
					// null password can be entered this way.
					if (command[1].equalsIgnoreCase("join"))
					{
						if (perms.has(player, "ChatPlus.join"))
						{
							// Lookup goes through getChannel here, while the duplicate check in
							// create uses getChannelExact.
							joinedChannel = channelManager.getChannel(command[2]);
							if (joinedChannel != null)
							{
								if (joinedChannel.comparePassword(null))
								{
									// Order matters: capture the old channel, announce to the new
									// one, move the player, then announce the departure to the old
									// one.
									partedChannel = channelManager.getPlayerChannel(player);
									joinedChannel.sendChannelMessage(prefix + " " + player.getDisplayName() + " joined the channel.");
									channelManager.setPlayerChannel(player, joinedChannel);
									partedChannel.sendChannelMessage(prefix + " " + player.getDisplayName() + " left the channel.");
									player.sendMessage(prefix + " " + "Now talking in " + joinedChannel.getChannelName());
								}
								else
								{
									// The same reply is given whether the channel has a password
									// the player omitted; no password is taken in this branch.
									player.sendMessage(ChatColor.RED + "Channel password required.");
								}
							}
							else
							{
								player.sendMessage(ChatColor.RED + "Channel not found.");
							}
						}
						else
						{
							player.sendMessage(ChatColor.RED + "You don't have permission to do that.");
						}
					}
					else if (command[1].equalsIgnoreCase("create"))
					{
						if (perms.has(player, "ChatPlus.create"))
						{
							// Assume global
							if (channelManager.getChannelExact(command[2]) == null)
							{
								partedChannel = channelManager.getPlayerChannel(player);
								// The three-token form creates a global channel with no password;
								// the creator is moved into it, and only the channel left behind
								// gets a notice.
								createdChannel = channelManager.createChannel(command[2], true, null);
								channelManager.setPlayerChannel(player, createdChannel);
								partedChannel.sendChannelMessage(prefix + " " + player.getDisplayName() + " left the channel.");
								player.sendMessage(prefix + " " + "Now talking in " + command[2]);
								player.sendMessage(ChatColor.GREEN + "Channel created.");
							}
							else
							{
								player.sendMessage(ChatColor.RED + "Channel already exists.");
							}
						}
						else
						{
							player.sendMessage(ChatColor.RED + "You don't have permission to do that.");
						}
					}
					else if (command[1].equalsIgnoreCase("remove"))
					{
						if (perms.has(player, "ChatPlus.remove"))
						{
							Channel removeChannel = channelManager.getChannel(command[2]);
							if (removeChannel != null)
							{
								// Only channels found by getChannel can be removed; the reply
								// gives no detail about who was in the channel.
								channelManager.removeChannel(removeChannel);
								player.sendMessage(ChatColor.GREEN + "Channel removed.");
							}
							else
							{
								player.sendMessage(ChatColor.RED + "Channel not found.");
							}
						}
						else
						{
							player.sendMessage(ChatColor.RED + "You don't have permission to do that.");
						}
					}
					else if (command[1].equalsIgnoreCase("kick"))
					{
						if (perms.has(player, "ChatPlus.kick"))
						{
							// getPlayer is called again by name at each use below, so every step
							// resolves the target against the players who are online at that
							// moment.
							if (plugin.getServer().getPlayer(command[2]) != null)
							{
								Channel playerChannel = channelManager.getPlayerChannel(plugin.getServer().getPlayer(command[2]));
								if (playerChannel != null)
								{
									// The departure notice is sent to the same channel reference
									// after the kick, so the kicked player's name still appears in
									// it.
									playerChannel.kick(plugin.getServer().getPlayer(command[2]));
									playerChannel.sendChannelMessage(prefix + " " + plugin.getServer().getPlayer(command[2]).getDisplayName() + " left the channel.");
									player.sendMessage(ChatColor.GREEN + "Player kicked from channel.");
								}
								else
								{
									player.sendMessage(ChatColor.RED + "Player is not in a channel.");
								}
							}
							else
							{
								player.sendMessage(ChatColor.RED + "Player not found.");
							}
						}
						else
						{
							player.sendMessage(ChatColor.RED + "You don't have permission to do that.");
						}
					}
					else if (command[1].equalsIgnoreCase("kickall"))
					{
						if (perms.has(player, "ChatPlus.kickall"))
						{
							Channel kickAllChannel = channelManager.getChannel(command[2]);
							if (kickAllChannel != null)
							{
								// Acts on the channel found by getChannel; the sender needs no
								// membership in it.
								kickAllChannel.kickAll();
								player.sendMessage(ChatColor.GREEN + "All players kicked from channel.");
							}
							else
							{
								player.sendMessage(ChatColor.RED + "Channel not found.");
							}
						}
						else
						{
							player.sendMessage(ChatColor.RED + "You don't have permission to do that.");
						}
					}
					else if (command[1].equalsIgnoreCase("list"))
					{
						if (perms.has(player, "ChatPlus.list"))
						{
							// Only plain digits are read as a number, so signs, spaces and letters
							// are rejected with the "Invalid page" message instead. A number too
							// large for an int is read as Integer.MAX_VALUE, a page that does not exist.
							if (command[2].matches("^[0-9]+$"))
							{
								Channel[] channelArray = channelManager.getChannelList();
								// The regex has already limited the text to digits, so parsing
								// cannot throw here.
								int pageno = (int) Double.parseDouble(command[2]);
								int pages = (int) Math.ceil((double) channelArray.length / 4);
								// Page numbers are 1-based: with 9 channels (3 pages), 0 and 4 are
								// rejected while 1 to 3 are shown.
								if (pages < pageno || pageno < 1)
								{
									player.sendMessage(ChatColor.RED + "Page does not exist.");
								}
								else
								{
									// The header echoes the typed text, so "007" shows as "Page
									// 007/3" even though it is read as page 7.
									player.sendMessage(ChatColor.RED + "Channel Name : Global : Password protected (Page " + command[2] + "/" + pages + ")");
									// Page n covers indices 4n-4 to 4n-1: page 3 of 9 channels
									// starts at index 8, prints it, then breaks when i reaches 9.
									for (int i = (pageno * 4 - 4); i < (pageno * 4); i++)
									{
										if (i == channelArray.length)
										{
											break;
										}
										else
										{
											String passwordProtected = "";
											String channelGlobal = "";
											if(channelArray[i].isChannelGlobal())
											{
												channelGlobal = "Yes";
											}
											else
											{
												channelGlobal = "No";
											}
											if (channelArray[i].comparePassword(null))
											{
												passwordProtected = "No";
											}
											else
											{
												passwordProtected = "Yes";
											}
											player.sendMessage(ChatColor.GREEN + channelArray[i].getChannelName() + ChatColor.BLUE + " : " + ChatColor.GREEN + channelGlobal + ChatColor.BLUE + " : " + ChatColor.GREEN + passwordProtected);
										}
									}   
								}
							}
							else
							{
								player.sendMessage(ChatColor.RED + "Invalid page. (Did you have a letter or symbol in it?)");
							}
						}
						else
						{
							player.sendMessage(ChatColor.RED + "You don't have permission to do that.");
						}
					}
					else
					{
						player.sendMessage(ChatColor.RED + "Invalid sub-command. ChatPlus commands:");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "join " + ChatColor.YELLOW + "<Channel> [Password]");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "create " + ChatColor.YELLOW + "<Channel> [G(lobal)/l(ocal)] [Password]");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "remove " + ChatColor.YELLOW + "<Channel>");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "kick " + ChatColor.YELLOW + "<Player>");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "kickall " + ChatColor.YELLOW + "<Channel>");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "list " + ChatColor.YELLOW + "[Page]");
						player.sendMessage(ChatColor.AQUA + "<Required> [Optional]");
					}
				}
				else if (command.length == 4)
				{
					if (command[1].equalsIgnoreCase("join"))
					{
						if (perms.has(player, "ChatPlus.join"))
						{
							joinedChannel = channelManager.getChannel(command[2]);
							if (joinedChannel != null)
							{
								// With four tokens the fourth is the password; a wrong password
								// gets the same "required" reply as a missing one.
								if (joinedChannel.comparePassword(command[3]))
								{
									partedChannel = channelManager.getPlayerChannel(player);
									joinedChannel.sendChannelMessage(prefix + " " + player.getDisplayName() + " joined the channel.");
									channelManager.setPlayerChannel(player, joinedChannel);
									partedChannel.sendChannelMessage(prefix + " " + player.getDisplayName() + " left the channel.");
									player.sendMessage(prefix + " " + "Now talking in " + joinedChannel.getChannelName());
								}
								else
								{
									player.sendMessage(ChatColor.RED + "Channel password required.");
								}
							}
							else
							{
								player.sendMessage(ChatColor.RED + "Channel not found.");
							}
						}
						else
						{
							player.sendMessage(ChatColor.RED + "You don't have permission to do that.");
						}
					}
					else if (command[1].equalsIgnoreCase("create"))
					{
						if (perms.has(player, "ChatPlus.create"))
						{
							// Channel type must be g(lobal) or l(ocal)
							if (command[3].matches("^(g(lobal)?|l(ocal)?)$"))
							{
								// The match is case-sensitive and accepts g, global, l or local;
								// anything other than l or local makes the channel global.
								boolean global = true;
								if (command[3].matches("^l(ocal)?$"))
								{
									global = false;
								}
								if (channelManager.getChannelExact(command[2]) == null)
								{
									partedChannel = channelManager.getPlayerChannel(player);
									// The four-token form sets a type but no password, so the new
									// channel is open to the three-token join.
									createdChannel = channelManager.createChannel(command[2], global, null);
									channelManager.setPlayerChannel(player, createdChannel);
									partedChannel.sendChannelMessage(prefix + " " + player.getDisplayName() + " left the channel.");
									player.sendMessage(prefix + " " + "Now talking in " + command[2]);
									player.sendMessage(ChatColor.GREEN + "Channel created.");
								}
								else
								{
									player.sendMessage(ChatColor.RED + "Channel already exists.");
								}
							}
							else
							{
								player.sendMessage(ChatColor.RED + "Can't tell if local or global.");
							}
						}
						else
						{
							player.sendMessage(ChatColor.RED + "You don't have permission to do that.");
						}
					}
					else if (command[1].equalsIgnoreCase("remove"))
					{
						player.sendMessage(ChatColor.RED + "Invalid usage.");
						player.sendMessage(ChatColor.RED + "Remove: Removes a channel.");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "remove " + ChatColor.YELLOW + "<Channel>");
						player.sendMessage(ChatColor.AQUA + "<Required> [Optional]");
					}
					else if (command[1].equalsIgnoreCase("kick"))
					{
						player.sendMessage(ChatColor.RED + "Invalid usage.");
						player.sendMessage(ChatColor.RED + "Kick: Kicks a player into default chat.");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "kick " + ChatColor.YELLOW + "<Player>");
						player.sendMessage(ChatColor.AQUA + "<Required> [Optional]");
					}
					else if (command[1].equalsIgnoreCase("kickall"))
					{
						player.sendMessage(ChatColor.RED + "Invalid usage.");
						player.sendMessage(ChatColor.RED + "Kickall: Kicks all players from a channel.");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "kickall " + ChatColor.YELLOW + "<Channel>");
						player.sendMessage(ChatColor.AQUA + "<Required> [Optional]");
					}
					else if (command[1].equalsIgnoreCase("list"))
					{
						player.sendMessage(ChatColor.RED + "Invalid usage.");
						player.sendMessage(ChatColor.RED + "List: Lists all channels.");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "list " + ChatColor.YELLOW + "[Page]");
						player.sendMessage(ChatColor.AQUA + "<Required> [Optional]");
					}
					else
					{
						player.sendMessage(ChatColor.RED + "Invalid sub-command. ChatPlus commands:");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "join " + ChatColor.YELLOW + "<Channel> [Password]");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "create " + ChatColor.YELLOW + "<Channel> [G(lobal)/l(ocal)] [Password]");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "remove " + ChatColor.YELLOW + "<Channel>");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "kick " + ChatColor.YELLOW + "<Player>");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "kickall " + ChatColor.YELLOW + "<Channel>");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "list " + ChatColor.YELLOW + "[Page]");
						player.sendMessage(ChatColor.AQUA + "<Required> [Optional]");
					}
				}
				else if (command.length == 5)
				{
					// Five tokens is one too many for join, which only takes a channel and a
					// password.
					if (command[1].equalsIgnoreCase("join"))
					{
						player.sendMessage(ChatColor.RED + "Invalid usage.");
						player.sendMessage(ChatColor.RED + "Join: Changes your channel.");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "join " + ChatColor.YELLOW + "[Channel] [Password]");
						player.sendMessage(ChatColor.AQUA + "<Required> [Optional]");
					}
					else if (command[1].equalsIgnoreCase("create"))
					{
						if (perms.has(player, "ChatPlus.create"))
						{
							// Channel type must be g(lobal) or l(ocal)
							if (command[3].matches("^(g(lobal)?|l(ocal)?)$"))
							{
								boolean global = true;
								if (command[3].matches("^l(ocal)?$"))
								{
									global = false;
								}
								if (channelManager.getChannelExact(command[2]) == null)
								{
									partedChannel = channelManager.getPlayerChannel(player);
									// The fifth token becomes the channel password, so joining
									// later needs that same token in the four-token join.
									createdChannel = channelManager.createChannel(command[2], global, command[4]);
									channelManager.setPlayerChannel(player, createdChannel);
									partedChannel.sendChannelMessage(prefix + " " + player.getDisplayName() + " left the channel.");
									player.sendMessage(prefix + " " + "Now talking in " + command[2]);
									player.sendMessage(ChatColor.GREEN + "Channel created.");
								}
								else
								{
									player.sendMessage(ChatColor.RED + "Channel already exists.");
								}
							}
							else
							{
								player.sendMessage(ChatColor.RED + "Can't tell if local or global.");
							}
						}
						else
						{
							player.sendMessage(ChatColor.RED + "You don't have permission to do that.");
						}
					}
					else if (command[1].equalsIgnoreCase("remove"))
					{
						player.sendMessage(ChatColor.RED + "Invalid usage.");
						player.sendMessage(ChatColor.RED + "Remove: Removes a channel.");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "remove " + ChatColor.YELLOW + "<Channel>");
						player.sendMessage(ChatColor.AQUA + "<Required> [Optional]");
					}
					else if (command[1].equalsIgnoreCase("kick"))
					{
						player.sendMessage(ChatColor.RED + "Invalid usage.");
						player.sendMessage(ChatColor.RED + "Kick: Kicks a player into default chat.");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "kick " + ChatColor.YELLOW + "<Player>");
						player.sendMessage(ChatColor.AQUA + "<Required> [Optional]");
					}
					else if (command[1].equalsIgnoreCase("kickall"))
					{
						player.sendMessage(ChatColor.RED + "Invalid usage.");
						player.sendMessage(ChatColor.RED + "Kickall: Kicks all players from a channel.");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "kickall " + ChatColor.YELLOW + "<Channel>");
						player.sendMessage(ChatColor.AQUA + "<Required> [Optional]");
					}
					else if (command[1].equalsIgnoreCase("list"))
					{
						player.sendMessage(ChatColor.RED + "Invalid usage.");
						player.sendMessage(ChatColor.RED + "List: Lists all channels.");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "list " + ChatColor.YELLOW + "[Page]");
						player.sendMessage(ChatColor.AQUA + "<Required> [Optional]");
					}
					else
					{
						player.sendMessage(ChatColor.RED + "Invalid sub-command. ChatPlus commands:");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "join " + ChatColor.YELLOW + "<Channel> [Password]");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "create " + ChatColor.YELLOW + "<Channel> [G(lobal)/l(ocal)] [Password]");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "remove " + ChatColor.YELLOW + "<Channel>");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "kick " + ChatColor.YELLOW + "<Player>");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "kickall " + ChatColor.YELLOW + "<Channel>");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "list " + ChatColor.YELLOW + "[Page]");
						player.sendMessage(ChatColor.AQUA + "<Required> [Optional]");
					}
				}
				else
				{
					// Six or more tokens only ever print usage text, whatever the sub-command is.
					if (command[1].equalsIgnoreCase("join"))
					{
						player.sendMessage(ChatColor.RED + "Invalid usage.");
						player.sendMessage(ChatColor.RED + "Join: Changes your channel.");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "join " + ChatColor.YELLOW + "[Channel] [Password]");
						player.sendMessage(ChatColor.AQUA + "<Required> [Optional]");
					}
					else if (command[1].equalsIgnoreCase("create"))
					{
						player.sendMessage(ChatColor.RED + "Invalid usage.");
						player.sendMessage(ChatColor.RED + "Create: Creates a new channel.");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "create " + ChatColor.YELLOW + "<Channel> [G(lobal)/l(ocal)] [Password]");
						player.sendMessage(ChatColor.AQUA + "<Required> [Optional]");
					}
					else if (command[1].equalsIgnoreCase("remove"))
					{
						player.sendMessage(ChatColor.RED + "Invalid usage.");
						player.sendMessage(ChatColor.RED + "Remove: Removes a channel.");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "remove " + ChatColor.YELLOW + "<Channel>");
						player.sendMessage(ChatColor.AQUA + "<Required> [Optional]");
					}
					else if (command[1].equalsIgnoreCase("kick"))
					{
						player.sendMessage(ChatColor.RED + "Invalid usage.");
						player.sendMessage(ChatColor.RED + "Kick: Kicks a player into default chat.");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "kick " + ChatColor.YELLOW + "<Player>");
						player.sendMessage(ChatColor.AQUA + "<Required> [Optional]");
					}
					else if (command[1].equalsIgnoreCase("kickall"))
					{
						player.sendMessage(ChatColor.RED + "Invalid usage.");
						player.sendMessage(ChatColor.RED + "Kickall: Kicks all players from a channel.");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "kickall " + ChatColor.YELLOW + "<Channel>");
						player.sendMessage(ChatColor.AQUA + "<Required> [Optional]");
					}
					else if (command[1].equalsIgnoreCase("list"))
					{
						player.sendMessage(ChatColor.RED + "Invalid usage.");
						player.sendMessage(ChatColor.RED + "List: Lists all channels.");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "list " + ChatColor.YELLOW + "[Page]");
						player.sendMessage(ChatColor.AQUA + "<Required> [Optional]");
					}
					else
					{
						player.sendMessage(ChatColor.RED + "Invalid sub-command. ChatPlus commands:");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "join " + ChatColor.YELLOW + "<Channel> [Password]");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "create " + ChatColor.YELLOW + "<Channel> [G(lobal)/l(ocal)] [Password]");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "remove " + ChatColor.YELLOW + "<Channel>");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "kick " + ChatColor.YELLOW + "<Player>");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "kickall " + ChatColor.YELLOW + "<Channel>");
						player.sendMessage(ChatColor.BLUE + "/ChatPlus " + ChatColor.GREEN + "list " + ChatColor.YELLOW + "[Page]");
						player.sendMessage(ChatColor.AQUA + "<Required> [Optional]");
					}
				}
			}
			else
			{
				player.sendMessage(ChatColor.RED + "You don't have permission to do that.");
			}
		}
	}
	
	@EventHandler
	public void playerChat(PlayerChatEvent event)
	{
		// Removing players from this live recipient set is what hides the message from them;
		// nothing else is sent to them except the spy copy.
		Set<Player> recipients = event.getRecipients();
		Player player = event.getPlayer();
		Location playerLoc = player.getLocation();
		Channel playerChannel = channelManager.getPlayerChannel(player);
		// Every online player is checked, the sender included, who always shares their own channel
		// and stands at distance 0, so they always keep the message.
		Player[] players = plugin.getServer().getOnlinePlayers();
		for (int i = 0; i < players.length; i++)
		{
			// Players in a different channel are dropped whether the sender's channel is global or
			// local.
			if (!playerChannel.equals(channelManager.getPlayerChannel(players[i])))
			{
				recipients.remove(players[i]);
				if (perms.has(players[i], "ChatPlus.spy"))
				{
					// The spy copy is built here from the sender's channel name, display name and
					// raw message, and sent directly instead of through the event.
					players[i].sendMessage(ChatColor.GREEN + "[" + ChatColor.RED + "ChatPlusSpy" + ChatColor.GREEN + "] " + ChatColor.BLUE + "(" + ChatColor.GOLD + playerChannel.getChannelName() + ChatColor.BLUE + ") " + ChatColor.YELLOW + player.getDisplayName() + ChatColor.WHITE + ": " + event.getMessage());
				}
			}
			else if (!playerChannel.isChannelGlobal())
			{
				// The limit is exclusive. With the default 50, a player 49.9 blocks away still
				// receives the message and one at exactly 50 does not, nor one in another world.
				if (!playerLoc.getWorld().equals(players[i].getLocation().getWorld()) || playerLoc.distance(players[i].getLocation()) >= distance)
				{
					recipients.remove(players[i]);
					// Spies cut off by range get the same tagged copy as those in other channels,
					// so they see local chat from anywhere.
					if (perms.has(players[i], "ChatPlus.spy"))
					{
						players[i].sendMessage(ChatColor.GREEN + "[" + ChatColor.RED + "ChatPlusSpy" + ChatColor.GREEN + "] " + ChatColor.BLUE + "(" + ChatColor.GOLD + playerChannel.getChannelName() + ChatColor.BLUE + ") " + ChatColor.YELLOW + player.getDisplayName() + ChatColor.WHITE + ": " + event.getMessage());
					}
				}
			}
		}
	}
}
