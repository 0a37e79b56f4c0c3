// Stand-in for the Bukkit server API: the static door to the one running server.
package org.bukkit;

public final class Bukkit
{
	private static Server server = null;

	public static Server getServer()
	{
		return server;
	}

	public static void setServer(Server runningServer)
	{
		server = runningServer;
	}
}
