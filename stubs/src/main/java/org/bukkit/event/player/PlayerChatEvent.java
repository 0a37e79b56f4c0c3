// Stand-in for the Bukkit server API: a player has typed chat. Once the event is handled the
// server sends the line to each player still in the recipients.
package org.bukkit.event.player;

import java.util.Set;

import org.bukkit.entity.Player;

public class PlayerChatEvent extends PlayerEvent
{
	private final String message;
	private final Set<Player> recipients;

	public PlayerChatEvent(Player player, String message, Set<Player> recipients)
	{
		super(player);
		this.message = message;
		this.recipients = recipients;
	}

	public String getMessage()
	{
		return message;
	}

	public Set<Player> getRecipients()
	{
		return recipients;
	}
}
