// Stand-in for the Bukkit server API: a point in one of the server's worlds.
package org.bukkit;

public class Location
{
	private final World world;
	private final double x;
	private final double y;
	private final double z;

	public Location(World world, double x, double y, double z)
	{
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld()
	{
		return world;
	}

	/**
	 * Points in two different worlds have no distance, and asking for one throws, as the real
	 * server does.
	 */
	public double distance(Location other)
	{
		if (world != other.world)
		{
			throw new IllegalArgumentException("Cannot measure a distance between two worlds");
		}
		return Math.sqrt((x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z));
	}
}
