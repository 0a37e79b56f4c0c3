// Stand-in for a Minecraft server running Vault and a permissions plugin; it is not a game server.
// It loads each plugin jar in plugins/ as the real server does, then turns typed lines into
// players joining, moving, chatting and typing commands:
//   join NAME [x y z [WORLD]] | move NAME x y z [WORLD] | perm NAME NODE | NAME: TEXT | stop
// A player is in the world named "world" unless another is named.
// What a player receives is printed as "[NAME] message". The argument --no-permissions starts it
// without the Vault Permission provider.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server
{
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final Map<String, Set<String>> granted = new HashMap<String, Set<String>>();
	private final Map<String, World> worlds = new HashMap<String, World>();
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final PrintStream out;

	public StandInServer(PrintStream out, boolean permissions)
	{
		this.out = out;
		if (permissions)
		{
			servicesManager.register(Permission.class, new Permission()
			{
				@Override
				public boolean has(Player player, String permission)
				{
					return granted.getOrDefault(player.getName(), Set.of()).contains(permission);
				}
			});
		}
		Bukkit.setServer(this);
	}

	public static void main(String[] args) throws IOException
	{
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
		StandInServer server = new StandInServer(System.out, !Arrays.asList(args).contains("--no-permissions"));
		server.loadPlugins(new File("plugins"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine())
		{
			try
			{
				server.handle(line);
			}
			catch (RuntimeException e)
			{
				System.err.println("Cannot run \"" + line + "\". Lines: join NAME [x y z [WORLD]] | move NAME x y z [WORLD] | perm NAME NODE | NAME: TEXT | stop");
			}
		}
		server.stop();
	}

	/**
	 * Each jar's plugin.yml gives the plugin's name, whose data folder is plugins/NAME/, and its
	 * main class, which is created and enabled.
	 */
	public void loadPlugins(File folder) throws IOException
	{
		File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars)
		{
			Map<String, Object> description;
			try (JarFile jarFile = new JarFile(jar); InputStream in = jarFile.getInputStream(jarFile.getEntry("plugin.yml")))
			{
				description = new Yaml().load(in);
			}
			try
			{
				ClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
				JavaPlugin plugin = loader.loadClass(description.get("main").toString()).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
				plugin.init(this, new File(folder, description.get("name").toString()));
				pluginManager.enablePlugin(plugin);
			}
			catch (ReflectiveOperationException e)
			{
				throw new IOException("Cannot load " + jar, e);
			}
		}
	}

	public void handle(String line)
	{
		String[] words = line.trim().split("\\s+");
		if (words[0].endsWith(":"))
		{
			Player player = players.get(words[0].substring(0, words[0].length() - 1));
			String text = line.substring(line.indexOf(':') + 1).trim();
			if (player == null)
			{
				throw new IllegalArgumentException(line);
			}
			if (text.startsWith("/"))
			{
				pluginManager.callEvent(new PlayerCommandPreprocessEvent(player, text));
				return;
			}
			PlayerChatEvent event = new PlayerChatEvent(player, text, new LinkedHashSet<Player>(players.values()));
			pluginManager.callEvent(event);
			for (Player recipient : event.getRecipients())
			{
				recipient.sendMessage("<" + player.getDisplayName() + "> " + text);
			}
		}
		else if (words[0].equals("join"))
		{
			Player player = new Player(words[1], location(words), out);
			players.put(words[1], player);
			pluginManager.callEvent(new PlayerJoinEvent(player));
		}
		else if (words[0].equals("move"))
		{
			players.get(words[1]).setLocation(location(words));
		}
		else if (words[0].equals("perm"))
		{
			granted.computeIfAbsent(words[1], name -> new HashSet<String>()).add(words[2]);
		}
		else
		{
			throw new IllegalArgumentException(line);
		}
	}

	private Location location(String[] words)
	{
		World world = worlds.computeIfAbsent(words.length > 5 ? words[5] : "world", name -> new World());
		if (words.length < 5)
		{
			return new Location(world, 0, 0, 0);
		}
		return new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
	}

	public void stop()
	{
		pluginManager.disablePlugins();
	}

	@Override
	public Player[] getOnlinePlayers()
	{
		return players.values().toArray(new Player[0]);
	}

	@Override
	public Player getPlayer(String name)
	{
		return players.get(name);
	}

	@Override
	public PluginManager getPluginManager()
	{
		return pluginManager;
	}

	@Override
	public ServicesManager getServicesManager()
	{
		return servicesManager;
	}
}
