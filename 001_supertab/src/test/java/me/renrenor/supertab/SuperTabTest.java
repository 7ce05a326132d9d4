package me.renrenor.supertab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.craftbukkit.CraftServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Runs in target/: the plug-in is loaded from target/classes by its plugin.yml, as the server loads a jar.
public class SuperTabTest {
	private static final Path CONFIG = Path.of("plugins/SuperTab/config.yml");
	private final PrintStream console = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	@Before
	public void capture() throws Exception {
		Files.deleteIfExists(CONFIG);
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
	}

	@After
	public void release() {
		System.setOut(console);
	}

	private String printed() {
		return out.toString(StandardCharsets.UTF_8);
	}

	private static void config(String use, String... entries) throws Exception {
		Files.createDirectories(CONFIG.getParent());
		// For example config("true", "A", "B") writes "UseSuperTab: true\nTabConfig:\n- 'A'\n-
		// 'B'\n"; with no entries the join gives an empty string, so the list still holds one
		// entry, ''.
		Files.writeString(CONFIG, "UseSuperTab: " + use + "\nTabConfig:\n- '" + String.join("'\n- '", entries) + "'\n");
	}

	private static CraftServer start(String... lines) throws Exception {
		// The constructor hands this server to Bukkit.setServer, so plug-in code in a later start
		// sees the newest server.
		CraftServer server = new CraftServer("v1_5_R2");
		server.load(new File("classes"));
		for (String line : lines)
			server.handle(line);
		return server;
	}

	@Test
	public void firstStartWritesTheConfigALaterOneKeepsIt() throws Exception {
		start("stop");
		assertTrue(printed().contains("[SuperTab] Config created\n[SuperTab] Plugin activated\n[SuperTab] Plugin by exampledev\n"));
		assertTrue(printed().endsWith("[SuperTab] Plugin deactivated\n"));
		// The written config must match the default config.yml in classes/ exactly.
		assertEquals(Files.readString(Path.of("classes/config.yml")), Files.readString(CONFIG));
		config("true", "Mine");
		out.reset();
		// The config from the line above already exists, so this start must neither announce a new
		// one nor rewrite the file.
		start("stop");
		assertFalse(printed().contains("Config created"));
		assertEquals("UseSuperTab: true\nTabConfig:\n- 'Mine'\n", Files.readString(CONFIG));
	}

	@Test
	public void joinRendersEachPlayersEntries() throws Exception {
		config("true", "&aHi %playername%", "%onlineplayers%/%slots%", "%health% %level% %fly%", "%motd%");
		CraftServer server = start("join Alice", "join Bob");
		// Every rendered entry here is 16 characters: "§aHi Bob" is 8, so 8 spaces go in front;
		// "2/20" (2 online, default maximum 20) gets 12; the default motd "A Minecraft Server" is
		// cut to its first 16.
		assertEquals(List.of("Alice", "Bob", " ".repeat(8) + "§aHi Bob", " ".repeat(12) + "2/20", " ".repeat(4) + "20.0 0 false",
				"A Minecraft Serv"), server.tab("Bob"));
		// Alice's list also reads 2/20, so her entries must reflect Bob's join as well.
		assertEquals(List.of("Alice", "Bob", " ".repeat(6) + "§aHi Alice", " ".repeat(12) + "2/20", " ".repeat(4) + "20.0 0 false",
				"A Minecraft Serv"), server.tab("Alice"));
	}

	@Test
	public void switchedOffAddsNothingAndRefusesTheReload() throws Exception {
		config("false", "Hi");
		CraftServer server = start("join Alice", "streload");
		// With UseSuperTab false the join adds no entries, and the console streload is refused
		// with the message checked below.
		assertEquals(List.of("Alice"), server.tab("Alice"));
		assertTrue(printed().contains("[SuperTab]Plugin deactivated.. Activate it!"));
		config("true", "Hi");
		server.handle("streload");
		// assertEquals on a List checks order, so "Hi" (2 characters plus 14 spaces) standing
		// before Alice is part of what is asserted.
		assertEquals(List.of(" ".repeat(14) + "Hi", "Alice"), server.tab("Alice"));
	}

	@Test
	public void streloadSwapsTheEntriesForAllowedSenders() throws Exception {
		config("true", "Old");
		CraftServer server = start("join Alice");
		config("true", "New");
		server.handle("as Alice streload");
		server.handle("streload now");
		// Alice is not op and the console passed an extra argument, so both reloads were refused
		// and "Old" (3 characters, 13 spaces) remains.
		assertEquals(List.of("Alice", " ".repeat(13) + "Old"), server.tab("Alice"));
		assertTrue(printed().contains("[to Alice] §5[SuperTab] §fYou don't have permissions to do this!"));
		assertTrue(printed().contains("[SuperTab]Too many arguments!"));
		server.handle("op Alice");
		server.handle("as Alice streload");
		assertEquals(List.of(" ".repeat(13) + "New", "Alice"), server.tab("Alice"));
		assertTrue(printed().contains("[to Alice] §5[SuperTab] §fConfig reloaded!"));
		config("true", "Last");
		server.handle("streload");
		// "Last" is 4 characters, so 12 spaces.
		assertEquals(List.of(" ".repeat(12) + "Last", "Alice"), server.tab("Alice"));
	}

	@Test
	public void shortenStringCutsOrPadsTo16AfterTheColours() throws Exception {
		config("true", "abcdefghijklmnopqrst", "Admin", "0123456789abcdef", "", "&Fx");
		// The 20-letter entry is cut to 16, a 16-character one is kept as is, the empty entry
		// stays empty rather than becoming 16 spaces, and "&Fx" becomes "§Fx", 3 characters plus
		// 13 spaces.
		assertEquals(List.of("Alice", "abcdefghijklmnop", " ".repeat(11) + "Admin", "0123456789abcdef", "", " ".repeat(13) + "§Fx"),
				start("join Alice").tab("Alice"));
	}
}
