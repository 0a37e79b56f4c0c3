// Stand-in for the Bukkit server API: an online player. What the player receives is printed as
// one line starting with the player's name in brackets.
package org.bukkit.entity;

import java.io.PrintStream;

import org.bukkit.Location;

public class Player
{
	private final String name;
	private final PrintStream out;
	private Location location;

	public Player(String name, Location location, PrintStream out)
	{
		this.name = name;
		this.location = location;
		this.out = out;
	}

	public String getName()
	{
		return name;
	}

	public String getDisplayName()
	{
		return name;
	}

	public Location getLocation()
	{
		return location;
	}

	public void setLocation(Location location)
	{
		this.location = location;
	}

	public void sendMessage(String message)
	{
		out.println("[" + name + "] " + message);
	}
}
