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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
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
		Files.writeString(CONFIG, "UseSuperTab: " + use + "\nTabConfig:\n- '" + String.join("'\n- '", entries) + "'\n");
	}

	private static CraftServer start(String... lines) throws Exception {
		CraftServer server = new CraftServer("v1_6_R2");
		server.load(new File("classes"));
		for (String line : lines)
			server.handle(line);
		return server;
	}

	private static void step(CraftServer server, String line, String... expected) {
		server.handle(line);
		server.tick();
		assertTab(server, "Alice", expected);
	}

	// Rebuilds reorder the list, so it is compared in any order; a minute ("h" and two digits at the end) reads MM.
	private static void assertTab(CraftServer server, String name, String... expected) {
		// Both lists are copied, so the sorting and masking below leave the player's own list
		// untouched.
		List<String> want = new ArrayList<>(Arrays.asList(expected)), tab = new ArrayList<>(server.tab(name));
		// Only a trailing "h" and two digits are replaced, so "…14h37" becomes "…14hMM" while an
		// entry like "H15.0" stays as it is.
		tab.replaceAll(entry -> entry.replaceFirst("h\\d\\d$", "hMM"));
		Collections.sort(want);
		Collections.sort(tab);
		assertEquals(want, tab);
	}

	@Test
	public void firstStartWritesTheConfigALaterOneKeepsIt() throws Exception {
		start("stop");
		assertTrue(printed().contains("[SuperTab] Config created\n[SuperTab] Plugin activated\n[SuperTab] Plugin by tabdev\n"));
		assertTrue(printed().endsWith("[SuperTab] Plugin deactivated\n"));
		assertEquals(Files.readString(Path.of("classes/config.yml")), Files.readString(CONFIG));
		config("true", "Mine");
		out.reset();
		start("stop");
		assertFalse(printed().contains("Config created"));
		assertEquals("UseSuperTab: true\nTabConfig:\n- 'Mine'\n", Files.readString(CONFIG));
	}

	@Test
	public void joinAddsEntriesAtOnceAndRebuildsEveryListATickLater() throws Exception {
		config("true", "&l%playername%", "%onlineplayers% %gamemode%", "%day%.%month% %hour%h%minute%");
		// 5 spaces plus "dd.MM HH" (8 characters) plus "hMM" (3) make 16, the length every shorter
		// entry is padded to; date and hour come from the test's own clock.
		String time = " ".repeat(5) + new SimpleDateFormat("dd.MM HH").format(new Date()) + "hMM";
		CraftServer server = start("join Alice");
		// "§lAlice" is 7 characters, so 9 spaces; "1 SURVIVAL" is 10, so 6.
		assertTab(server, "Alice", "Alice", " ".repeat(9) + "§lAlice", " ".repeat(6) + "1 SURVIVAL", time);
		server.handle("join Bob");
		// Bob's list is complete right after his join, with the count already 2, while Alice's
		// list is checked only after the tick below.
		assertTab(server, "Bob", "Alice", "Bob", " ".repeat(11) + "§lBob", " ".repeat(6) + "2 SURVIVAL", time);
		server.tick();
		// One tick later Alice's list shows Bob and a count of 2.
		assertTab(server, "Alice", "Alice", "Bob", " ".repeat(9) + "§lAlice", " ".repeat(6) + "2 SURVIVAL", time);
	}

	@Test
	public void quitAndKickRebuildTheRemainingLists() throws Exception {
		config("true", "%onlineplayers% on");
		CraftServer server = start("join Alice", "join Bob", "join Carol");
		step(server, "quit Carol", "Alice", "Bob", " ".repeat(12) + "2 on");
		step(server, "kick Bob", "Alice", " ".repeat(12) + "1 on");
	}

	@Test
	public void statChangesRebuildThatPlayersList() throws Exception {
		config("true", "H%health%", "L%level%", "F%fly%", "G%gamemode%");
		// Pads follow each value's length: "H15.0" and "Ftrue" are 5, so 11 spaces; "L0" is 2, so
		// 14; "GSURVIVAL" and "GCREATIVE" are 9, so 7.
		String h = " ".repeat(11), l = " ".repeat(14), g = " ".repeat(7);
		CraftServer server = start("join Alice");
		// Health starts at 20, so damage 5 gives 15.0 and the heal of 2 below gives 17.0.
		step(server, "damage Alice 5", "Alice", h + "H15.0", l + "L0", " ".repeat(10) + "Ffalse", g + "GSURVIVAL");
		step(server, "heal Alice 2", "Alice", h + "H17.0", l + "L0", " ".repeat(10) + "Ffalse", g + "GSURVIVAL");
		step(server, "level Alice 3", "Alice", h + "H17.0", l + "L3", " ".repeat(10) + "Ffalse", g + "GSURVIVAL");
		step(server, "fly Alice", "Alice", h + "H17.0", l + "L3", h + "Ftrue", g + "GSURVIVAL");
		step(server, "gamemode Alice creative", "Alice", h + "H17.0", l + "L3", h + "Ftrue", g + "GCREATIVE");
	}

	@Test
	public void tickerRebuildsEveryListEach1200Ticks() throws Exception {
		config("true", "T%onlineplayers%");
		CraftServer server = start("join Alice");
		server.tick();
		// tab returns the player's live list, not a copy, so clearing it empties what Alice sees
		// until entries are shown again.
		server.tab("Alice").clear();
		// With the tick above, this loop brings the total to 1199 ticks, and the list must still
		// be empty.
		for (int tick = 2; tick < 1200; tick++)
			server.tick();
		assertTab(server, "Alice");
		// The 1200th tick rebuilds the list: "T1" with 14 spaces.
		server.tick();
		assertTab(server, "Alice", "Alice", " ".repeat(14) + "T1");
	}

	@Test
	public void streloadSwapsTheEntriesForAllowedSenders() throws Exception {
		config("true", "Old");
		CraftServer server = start("join Alice");
		server.tick();
		config("true", "New");
		server.handle("as Alice streload");
		server.handle("streload now");
		assertTab(server, "Alice", "Alice", " ".repeat(13) + "Old");
		// Alice, not yet op, was refused, and the console's streload with an argument was refused,
		// so "Old" stayed.
		assertTrue(printed().contains("[to Alice] §5[SuperTab] §fYou don't have permissions to do this!"));
		assertTrue(printed().contains("[SuperTab]Too many arguments!"));
		server.handle("op Alice");
		server.handle("as Alice streload");
		assertTab(server, "Alice", "Alice", " ".repeat(13) + "New");
		assertTrue(printed().contains("[to Alice] §5[SuperTab] §fConfig reloaded!"));
	}

	@Test
	public void switchedOffNoEventChangesAList() throws Exception {
		config("false", "X");
		// Every stat event, a kick and a reload run while UseSuperTab is false.
		CraftServer server = start("join Alice", "join Bob", "damage Alice 1", "heal Alice 1", "level Alice 2", "fly Alice",
				"gamemode Alice creative", "kick Bob", "streload");
		server.tick();
		// Bob was kicked, so only Alice's own name remains and no "X".
		assertTab(server, "Alice", "Alice");
		assertTrue(printed().contains("[SuperTab]Plugin deactivated.. Activate it!"));
		config("true", "X");
		server.handle("streload");
		// Switching on and reloading adds "X", 1 character plus 15 spaces.
		assertTab(server, "Alice", "Alice", " ".repeat(15) + "X");
	}

	@Test
	public void editMessageCutsOrPadsTo16AndReplaceColorsConvertsCodes() throws Exception {
		config("true", "abcdefghijklmnopqrst", "&aabcdefghijklmnopq", "Admin", "&aHi", "&AHi", "&lB&nU&oI&kM", "&mS&rR", "&LX");
		// "&aabcdefghijklmnopq" becomes "§a" plus 17 letters and is cut to 16 characters with the
		// colour code counted; "&AHi" is converted like "&aHi", while "&LX" keeps its & and is
		// padded as 3 plain characters.
		assertTab(start("join Alice"), "Alice", "Alice", "abcdefghijklmnop", "§aabcdefghijklmn", " ".repeat(11) + "Admin",
				" ".repeat(12) + "§aHi", " ".repeat(12) + "§AHi", " ".repeat(4) + "§lB§nU§oI§kM", " ".repeat(10) + "§mS§rR",
				" ".repeat(13) + "&LX");
	}

	@Test
	public void repeatedRebuildsLeaveExactlyTheCurrentEntriesAndNames() throws Exception {
		config("true", "&aabcdefghijklmnopq", "%onlineplayers% on");
		CraftServer server = start("join Alice", "join Bob");
		server.tick();
		server.handle("damage Alice 1");
		server.tick();
		server.handle("streload");
		server.handle("streload");
		// StandInPlayer.show never adds an entry twice, so what this check catches is a name or
		// entry left over from an earlier rebuild or reload.
		for (String name : List.of("Alice", "Bob"))
			assertTab(server, name, "Alice", "Bob", "§aabcdefghijklmn", " ".repeat(12) + "2 on");
	}
}
