package net.Zaltarix.chatplus;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.MatcherAssert.assertThat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

/**
 * Each test runs the built plugin jar as the stand-in server runs it: loaded from the plugins
 * folder, its events fired from typed lines, and what each player received read back.
 */
public class ChatPlusTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private final List<String> logged = new ArrayList<String>();
	private final Handler logHandler = new Handler()
	{
		@Override
		public void publish(LogRecord record)
		{
			logged.add(record.getMessage());
		}

		@Override
		public void flush()
		{
		}

		@Override
		public void close()
		{
		}
	};
	private StandInServer server = null;

	@Before
	public void listenToLog()
	{
		Logger.getLogger("Minecraft").addHandler(logHandler);
	}

	@After
	public void stopListening()
	{
		Logger.getLogger("Minecraft").removeHandler(logHandler);
	}

	/**
	 * Starts a server with the plugin jar in its plugins folder and, when lines are given, that
	 * config.yml in the plugin's data folder.
	 */
	private void start(boolean permissions, String... configLines) throws IOException
	{
		File plugins = new File(folder.getRoot(), "plugins");
		new File(plugins, "ChatPlus").mkdirs();
		Files.copy(Paths.get(System.getProperty("pluginJar")), new File(plugins, "ChatPlus.jar").toPath(), StandardCopyOption.REPLACE_EXISTING);
		if (configLines.length > 0)
		{
			Files.write(configFile().toPath(), Arrays.asList(configLines));
		}
		server = new StandInServer(new PrintStream(output, true, StandardCharsets.UTF_8), permissions);
		server.loadPlugins(plugins);
	}

	private File configFile()
	{
		return new File(folder.getRoot(), "plugins/ChatPlus/config.yml");
	}

	private void type(String... lines)
	{
		for (String line : lines)
		{
			server.handle(line);
		}
	}

	/**
	 * Joins each player, who holds every ChatPlus node but ChatPlus.spy.
	 */
	private void join(String... names)
	{
		for (String name : names)
		{
			for (String node : new String[] { "use", "join", "create", "remove", "kick", "kickall", "list" })
			{
				type("perm " + name + " ChatPlus." + node);
			}
			type("join " + name);
		}
	}

	/**
	 * What the player has received, without colour codes.
	 */
	private List<String> received(String name)
	{
		List<String> lines = new ArrayList<String>();
		for (String line : output.toString(StandardCharsets.UTF_8).split("\n"))
		{
			if (line.startsWith("[" + name + "] "))
			{
				lines.add(line.substring(name.length() + 3).replaceAll("\u00a7.", ""));
			}
		}
		return lines;
	}

	@Test
	public void joiningPlayerIsPutInGlobal() throws IOException
	{
		start(true);
		join("Bob", "Alice");
		assertThat(logged, hasItem("[ChatPlus] Enabled!"));
		assertThat(received("Alice"), hasItem("[ChatPlus] Now talking in Global chat."));
		assertThat(received("Bob"), hasItem("[ChatPlus] Alice joined the channel."));
	}
}
