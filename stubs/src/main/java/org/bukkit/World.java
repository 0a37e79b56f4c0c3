// Stand-in for the Bukkit server API: one of the server's worlds.
package org.bukkit;

public class World
{
}
