/*
 * Runs the ChatPlus plugin jar, named by the pluginJar system property, inside a StandInServer
 * rooted in a temporary folder, so each test sees only its own config.yml and output. start copies
 * the jar, optionally writes config.yml, then builds the server and loads plugins; join, type and
 * the server's typed-line format then drive players, permissions, chat and commands. Everything
 * players receive goes into one byte buffer that received splits per player, while a handler on
 * the "Minecraft" logger collects log messages. A test restarts the plugin by calling server.stop
 * before start again, and the saved config.yml carries over.
 */
package net.Zaltarix.chatplus;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.CoreMatchers.startsWith;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;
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
	/**
	 * A fresh root per test; restarts within one test reuse it, which is how saved channels
	 * survive a restart.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Shared by every server a test starts, so after a restart received still returns lines from
	 * before it unless clearReceived is called.
	 */
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private final List<String> logged = new ArrayList<String>();
	/**
	 * Keeps each record's message text unformatted, so assertions compare against strings such as
	 * "[ChatPlus] Enabled!".
	 */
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
		// The named logger is one object for the whole JVM, so the handler is added per test and
		// removed afterwards; otherwise older test instances would keep collecting records.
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
		// REPLACE_EXISTING lets a second start in the same test copy over the jar already there;
		// without it Files.copy throws.
		Files.copy(Paths.get(System.getProperty("pluginJar")), new File(plugins, "ChatPlus.jar").toPath(), StandardCopyOption.REPLACE_EXISTING);
		// With no lines, no config.yml is written: on a first start the plugin writes its own
		// defaults, on a restart the file the plugin saved earlier stays.
		if (configLines.length > 0)
		{
			Files.write(configFile().toPath(), Arrays.asList(configLines));
		}
		// With permissions false no Vault Permission provider is registered; autoflush makes each
		// message reach output at once.
		server = new StandInServer(new PrintStream(output, true, StandardCharsets.UTF_8), permissions);
		server.loadPlugins(plugins);
	}

	/**
	 * Starts with a config.yml that holds global and these lines, such as "  Trade: {global: true}"
	 * for another channel.
	 */
	private void startWith(String... lines) throws IOException
	{
		// ResetConfig false keeps the plugin from replacing this file with its defaults, as the
		// first test shows for true; extra lines must carry their own indentation, two spaces for
		// a channel and none for a top-level key.
		List<String> config = new ArrayList<String>(Arrays.asList("ResetConfig: false", "channels:", "  global: {global: true}"));
		config.addAll(Arrays.asList(lines));
		start(true, config.toArray(new String[0]));
	}

	private File configFile()
	{
		return new File(folder.getRoot(), "plugins/ChatPlus/config.yml");
	}

	/**
	 * Reads the file on disk afresh, so it shows what the plugin saved rather than its in-memory
	 * config.
	 */
	private FileConfiguration savedConfig() throws IOException
	{
		FileConfiguration config = new FileConfiguration();
		config.load(configFile());
		return config;
	}

	private void type(String... lines)
	{
		for (String line : lines)
		{
			// An unknown player or unknown line kind makes handle throw IllegalArgumentException,
			// which fails the test.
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
				// Nodes are granted before the join line so they are already in place when the
				// join event reaches the plugin.
				type("perm " + name + " ChatPlus." + node);
			}
			type("join " + name);
		}
	}

	private void clearReceived()
	{
		output.reset();
	}

	/**
	 * What the player has received, without colour codes.
	 */
	private List<String> received(String name)
	{
		List<String> lines = new ArrayList<String>();
		for (String line : output.toString(StandardCharsets.UTF_8).split("\n"))
		{
			// Matching "[NAME] " with its closing bracket keeps "[Al] " lines out of Alice's list.
			if (line.startsWith("[" + name + "] "))
			{
				// Strips "[", the name, "]" and the space, so "[Alice] hi" with length 5 cuts at 8
				// to "hi"; then each section sign and the character after it go, so "§aChat§r Now"
				// becomes "Chat Now".
				lines.add(line.substring(name.length() + 3).replaceAll("\u00a7.", ""));
			}
		}
		return lines;
	}

	@Test
	public void enableWritesConfigThenLoadsItsChannels() throws IOException
	{
		// No config lines, so the checks below read the defaults the plugin wrote.
		start(true);
		FileConfiguration config = savedConfig();
		assertFalse(config.getBoolean("ResetConfig"));
		assertTrue(config.getBoolean("Enabled"));
		assertEquals(50, config.getInt("LocalDistance"));
		assertTrue(config.getBoolean("channels.global.global"));
		server.stop();
		start(true, "ResetConfig: false", "channels:", "  Secret: {global: false, password: pw}");
		join("Alice");
		type("Alice: /ChatPlus list");
		// List rows are name : global : password protected; the config key "global" is listed as
		// "Global".
		assertThat(received("Alice"), hasItem("Secret : No : Yes"));
		assertThat(received("Alice"), hasItem("Global : Yes : No"));
		server.stop();
		start(true, "ResetConfig: true", "channels:", "  Secret: {global: false, password: pw}");
		// ResetConfig true drops the written Secret channel and puts global back.
		assertFalse(savedConfig().contains("channels.Secret"));
		assertTrue(savedConfig().getBoolean("channels.global.global"));
	}

	@Test
	public void prefixAmpersandCodesBecomeColours() throws IOException
	{
		startWith("Prefix: '&aChat&r'");
		join("Alice");
		// Checked against the raw buffer, since received would strip the colour codes being
		// tested.
		assertTrue(output.toString(StandardCharsets.UTF_8).contains("[Alice] \u00a7aChat\u00a7r Now talking in Global chat."));
	}

	@Test
	public void enabledFalseDisablesThePlugin() throws IOException
	{
		startWith("Enabled: false");
		join("Alice");
		assertThat(logged, hasItem("[ChatPlus] Configuration set to disable plugin."));
		assertThat(logged, not(hasItem("[ChatPlus] Enabled!")));
		assertEquals(Collections.emptyList(), received("Alice"));
	}

	@Test
	public void noPermissionProviderDisablesThePlugin() throws IOException
	{
		start(false);
		join("Alice");
		assertThat(logged, hasItem("[ChatPlus] No supported permissions plugin found! Disabling!"));
		assertEquals(Collections.emptyList(), received("Alice"));
	}

	@Test
	public void joiningPlayerIsPutInGlobal() throws IOException
	{
		start(true);
		join("Bob", "Alice");
		assertThat(logged, hasItem("[ChatPlus] Enabled!"));
		assertThat(received("Alice"), hasItem("[ChatPlus] Now talking in Global chat."));
		assertThat(received("Bob"), hasItem("[ChatPlus] Alice joined the channel."));
		server.stop();
		// Built directly, not via start, so the jar and saved config stay; Carol joins before the
		// plugin loads, and her seeing Dave's join shows enabling placed players already online
		// into global.
		server = new StandInServer(new PrintStream(output, true, StandardCharsets.UTF_8), true);
		join("Carol");
		server.loadPlugins(new File(folder.getRoot(), "plugins"));
		join("Dave");
		assertThat(received("Carol"), hasItem("[ChatPlus] Dave joined the channel."));
	}

	@Test
	public void commandListsSubCommands() throws IOException
	{
		start(true);
		join("Alice");
		// The lower-case "/chatplus" shows the command name is matched regardless of case.
		type("Alice: /ChatPlus", "Alice: /chatplus nosuch");
		assertThat(received("Alice"), hasItem("ChatPlus commands:"));
		assertThat(received("Alice"), hasItem("/ChatPlus kickall <Channel>"));
		assertThat(received("Alice"), hasItem("Invalid sub-command. ChatPlus commands:"));
	}

	@Test
	public void joinMovesToChannelMatchedByPrefix() throws IOException
	{
		startWith("  Trade: {global: true}", "  Vip: {global: true, password: pw}");
		join("Alice", "Bob");
		// "tr" matches Trade by prefix and "TRADE" by case; "join" with no channel returns the
		// player to global.
		type("Alice: /ChatPlus join tr");
		assertThat(received("Alice"), hasItem("[ChatPlus] Now talking in Trade"));
		assertThat(received("Bob"), hasItem("[ChatPlus] Alice left the channel."));
		type("Bob: /ChatPlus join TRADE");
		assertThat(received("Alice"), hasItem("[ChatPlus] Bob joined the channel."));
		type("Alice: /ChatPlus join vip pw", "Bob: /ChatPlus join");
		assertThat(received("Alice"), hasItem("[ChatPlus] Now talking in Vip"));
		assertThat(received("Bob"), hasItem("You have been moved to the global chat."));
	}

	@Test
	public void createdChannelIsSavedAcrossRestart() throws IOException
	{
		start(true);
		join("Alice", "Bob");
		// Type "l" makes the channel local with password pw, listed below as "No : Yes", and the
		// creator is moved into it.
		type("Alice: /ChatPlus create Trade l pw");
		assertThat(received("Alice"), hasItem("[ChatPlus] Now talking in Trade"));
		assertThat(received("Alice"), hasItem("Channel created."));
		assertThat(received("Bob"), hasItem("[ChatPlus] Alice left the channel."));
		server.stop();
		start(true);
		join("Carol");
		type("Carol: /ChatPlus list");
		assertThat(received("Carol"), hasItem("Trade : No : Yes"));
	}

	@Test
	public void removedChannelStaysGoneAfterRestart() throws IOException
	{
		startWith("  Trade: {global: true}");
		join("Alice", "Bob");
		type("Alice: /ChatPlus join Trade", "Bob: /ChatPlus remove Trade");
		assertThat(received("Bob"), hasItem("Channel removed."));
		assertThat(received("Alice"), hasItem("Kicked from Trade"));
		// Only members of the removed channel are told; Bob, who removed it from global, is not.
		assertThat(received("Bob"), not(hasItem("Kicked from Trade")));
		server.stop();
		start(true);
		join("Carol");
		type("Carol: /ChatPlus list");
		assertThat(received("Carol"), not(hasItem(startsWith("Trade"))));
	}

	@Test
	public void kickSendsPlayerToGlobal() throws IOException
	{
		startWith("  Trade: {global: true}");
		join("Alice", "Bob", "Carol");
		type("Bob: /ChatPlus join Trade", "Carol: /ChatPlus join Trade");
		// Drops earlier output so only the kick's effects are counted.
		clearReceived();
		type("Alice: /ChatPlus kick Bob");
		assertThat(received("Alice"), hasItem("Player kicked from channel."));
		// Alice, still in global, sees Bob arrive, showing a kicked player lands in global.
		assertThat(received("Alice"), hasItem("[ChatPlus] Bob joined the channel."));
		assertThat(received("Bob"), hasItem("Kicked from Trade"));
		assertThat(received("Carol"), hasItem("[ChatPlus] Bob left the channel."));
	}

	@Test
	public void kickallMovesOnlyThatChannelsPlayers() throws IOException
	{
		startWith("  Trade: {global: true}", "  Other: {global: true}");
		join("Alice", "Bob", "Carol", "Dave");
		type("Bob: /ChatPlus join Trade", "Carol: /ChatPlus join Trade", "Dave: /ChatPlus join Other");
		type("Alice: /ChatPlus kickall Trade", "Bob: hello", "Dave: hi");
		assertThat(received("Alice"), hasItem("All players kicked from channel."));
		assertThat(received("Carol"), hasItem("Kicked from Trade"));
		// Bob's chat reaching Alice proves he was moved to global; Dave's from Other does not
		// reach her.
		assertThat(received("Alice"), hasItem("<Bob> hello"));
		assertThat(received("Alice"), not(hasItem("<Dave> hi")));
	}

	@Test
	public void listShowsFourChannelsAPage() throws IOException
	{
		// Global plus A to D make five channels; at four a page, page one is a header and four
		// rows (5 lines) and page two a header and one row (2 lines), whose row must not be on
		// page one.
		startWith("  A: {global: true}", "  B: {global: false}", "  C: {global: true}", "  D: {global: true}");
		join("Alice");
		clearReceived();
		type("Alice: /ChatPlus list");
		List<String> pageOne = received("Alice");
		assertEquals("Channel Name : Global : Password protected (Page 1/2)", pageOne.get(0));
		assertEquals(5, pageOne.size());
		clearReceived();
		type("Alice: /ChatPlus list 2");
		List<String> pageTwo = received("Alice");
		assertEquals("Channel Name : Global : Password protected (Page 2/2)", pageTwo.get(0));
		assertEquals(2, pageTwo.size());
		assertThat(pageOne, not(hasItem(pageTwo.get(1))));
	}

	@Test
	public void chatReachesOnlyTheSendersChannelAndSpies() throws IOException
	{
		startWith("  Trade: {global: true}");
		join("Alice", "Bob", "Carol", "Spy");
		// Spy gets ChatPlus.spy after joining and, while in global, still gets a copy of Trade
		// chat marked with its channel.
		type("perm Spy ChatPlus.spy", "Alice: /ChatPlus join Trade", "Bob: /ChatPlus join Trade", "Alice: hi");
		assertThat(received("Bob"), hasItem("<Alice> hi"));
		assertThat(received("Carol"), not(hasItem("<Alice> hi")));
		assertThat(received("Spy"), hasItem("[ChatPlusSpy] (Trade) Alice: hi"));
	}

	@Test
	public void stopLogsDisabling() throws IOException
	{
		start(true);
		server.stop();
		assertThat(logged, hasItem("[ChatPlus] Disabling."));
	}

	@Test
	public void commandsNeedTheirPermissions() throws IOException
	{
		start(true);
		type("join Eve", "Eve: /ChatPlus", "perm Eve ChatPlus.use", "Eve: /ChatPlus list");
		// The first two lines Eve receives come from joining; the bare command fails without
		// ChatPlus.use, and list still fails with use alone.
		assertEquals(Collections.nCopies(2, "You don't have permission to do that."), received("Eve").subList(2, 4));
	}

	@Test
	public void joinRefusesWrongPasswordAndUnknownChannel() throws IOException
	{
		startWith("  Vip: {global: true, password: pw}");
		join("Alice");
		// A missing password and one in the wrong case are both refused.
		type("Alice: /ChatPlus join vip", "Alice: /ChatPlus join vip PW", "Alice: /ChatPlus join nosuch");
		assertEquals(2, Collections.frequency(received("Alice"), "Channel password required."));
		assertThat(received("Alice"), hasItem("Channel not found."));
	}

	@Test
	public void createRefusesExistingChannelAndUnknownType() throws IOException
	{
		start(true);
		join("Alice");
		// "GLOBAL" clashes with global, so names are compared regardless of case; "x" is neither
		// local nor global.
		type("Alice: /ChatPlus create GLOBAL", "Alice: /ChatPlus create Trade x");
		assertThat(received("Alice"), hasItem("Channel already exists."));
		assertThat(received("Alice"), hasItem("Can't tell if local or global."));
	}

	@Test
	public void kickRefusesUnknownPlayer() throws IOException
	{
		start(true);
		join("Alice");
		type("Alice: /ChatPlus kick Nobody");
		assertThat(received("Alice"), hasItem("Player not found."));
	}

	@Test
	public void listRefusesMissingAndInvalidPages() throws IOException
	{
		start(true);
		join("Alice");
		// Only global exists, so page 2 is past the end, page 0 is before the start, and "1a" does
		// not parse.
		type("Alice: /ChatPlus list 2", "Alice: /ChatPlus list 0", "Alice: /ChatPlus list 1a");
		assertEquals(2, Collections.frequency(received("Alice"), "Page does not exist."));
		assertThat(received("Alice"), hasItem("Invalid page. (Did you have a letter or symbol in it?)"));
	}

	@Test
	public void localChatStopsAtLocalDistance() throws IOException
	{
		startWith("  Near: {global: false}", "LocalDistance: 10");
		join("Alice", "Bob", "Carol", "Spy", "Dave");
		// At LocalDistance 10, Bob at distance 9 hears Alice and Carol at exactly 10 does not;
		// Dave is in another world, where Location.distance throws, and hears nothing; Spy at 10
		// still gets the spy copy.
		type("perm Spy ChatPlus.spy", "move Bob 0 9 0", "move Carol 10 0 0", "move Spy 0 0 10", "move Dave 0 0 0 nether");
		type("Alice: /ChatPlus join Near", "Bob: /ChatPlus join Near", "Carol: /ChatPlus join Near", "Spy: /ChatPlus join Near", "Dave: /ChatPlus join Near", "Alice: hi");
		assertThat(received("Bob"), hasItem("<Alice> hi"));
		assertThat(received("Carol"), not(hasItem("<Alice> hi")));
		assertThat(received("Dave"), not(hasItem("<Alice> hi")));
		assertThat(received("Spy"), hasItem("[ChatPlusSpy] (Near) Alice: hi"));
		server.stop();
		// LocalDistance 0 lets Carol at distance 10 hear, so zero lifts the limit.
		startWith("  Near: {global: false}", "LocalDistance: 0");
		join("Alice", "Carol");
		type("move Carol 10 0 0", "Alice: /ChatPlus join Near", "Carol: /ChatPlus join Near", "Alice: hello");
		assertThat(received("Carol"), hasItem("<Alice> hello"));
	}

	@Test
	public void wrongArgumentCountPrintsUsage() throws IOException
	{
		start(true);
		join("Alice");
		// Too few arguments for create and too many for join both print that sub-command's usage.
		type("Alice: /ChatPlus create", "Alice: /ChatPlus join a b c");
		assertThat(received("Alice"), hasItem("Create: Creates a new channel."));
		assertThat(received("Alice"), hasItem("Join: Changes your channel."));
	}
}
