// Stand-in for the server: loads the plug-in jars and lets a person play the players' part from the console.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerLevelChangeEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class CraftServer implements Server {
	private final String version;
	private final Properties properties = new Properties();
	private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, JavaPlugin> commands = new HashMap<>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final CommandSender console = message -> System.out.println(message);
	private boolean running = true;

	// version: v1_5_R2 or v1_6_R2, the package of the CraftPlayer its players are made of.
	public CraftServer(String version) throws IOException {
		this.version = version;
		if (new File("server.properties").exists())
			try (FileReader reader = new FileReader("server.properties")) {
				properties.load(reader);
			}
		// The stub Bukkit lets each new server replace the static one; real Bukkit.setServer
		// throws once a server is set.
		Bukkit.setServer(this);
	}

	public static void main(String[] args) throws Exception {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		CraftServer server = new CraftServer(args[0]);
		for (File jar : new File("plugins").listFiles((dir, name) -> name.endsWith(".jar")))
			try {
				server.load(jar);
			} catch (Exception e) {
				e.printStackTrace();
			}
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			try {
				for (String line; (line = in.readLine()) != null;)
					lines.add(line);
			} catch (IOException e) {
				e.printStackTrace();
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		while (server.running) {
			for (String line; server.running && (line = lines.poll()) != null;)
				server.handle(line);
			server.tick();
			Thread.sleep(50);
		}
	}

	// Loads a plug-in jar (or folder) by its plugin.yml and enables it.
	public void load(File jar) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
		Map<String, Object> yml;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			yml = new Yaml().load(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getConstructor().newInstance();
		plugin.init((String) yml.get("name"));
		for (Object command : ((Map<?, ?>) yml.getOrDefault("commands", Map.of())).keySet())
			commands.put((String) command, plugin);
		plugins.add(plugin);
		plugin.onEnable();
	}

	public void tick() {
		scheduler.tick();
	}

	public List<String> tab(String name) {
		return players.get(name).tab;
	}

	// One console line; an exception from plug-in code is printed and the server goes on.
	public void handle(String line) {
		String[] w = line.trim().split("\\s+");
		StandInPlayer p = w.length > 1 ? players.get(w[1]) : null;
		try {
			switch (w[0]) {
			case "join":
				p = (StandInPlayer) Class.forName("org.bukkit.craftbukkit." + version + ".entity.CraftPlayer")
						.getConstructor(String.class).newInstance(w[1]);
				players.put(w[1], p);
				for (StandInPlayer q : players.values()) {
					p.show(q.listName, true);
					q.show(p.listName, true);
				}
				pluginManager.callEvent(new PlayerJoinEvent(p));
				break;
			case "kick":
				// PlayerKickEvent cannot be cancelled in this stub, unlike Bukkit's, where a
				// cancelled kick leaves the player online.
				pluginManager.callEvent(new PlayerKickEvent(p));
				// a kick goes on as a quit
			case "quit":
				pluginManager.callEvent(new PlayerQuitEvent(p));
				players.remove(w[1]);
				for (StandInPlayer q : players.values())
					q.show(p.listName, false);
				break;
			case "damage":
				// The event carries only the entity, not the damage amount and cause of Bukkit's
				// EntityDamageEvent, and no listener can change or cancel the damage applied
				// below.
				pluginManager.callEvent(new EntityDamageEvent(p));
				p.health = Math.max(0, p.health - Double.parseDouble(w[2]));
				break;
			case "heal":
				pluginManager.callEvent(new EntityRegainHealthEvent(p));
				p.health = Math.min(20, p.health + Double.parseDouble(w[2]));
				break;
			case "level":
				p.level = Integer.parseInt(w[2]);
				pluginManager.callEvent(new PlayerLevelChangeEvent(p));
				break;
			case "fly":
				pluginManager.callEvent(new PlayerToggleFlightEvent(p));
				p.allowFlight = !p.allowFlight;
				break;
			case "gamemode":
				// This event cannot be cancelled either, unlike Bukkit's, so the mode always
				// changes; an unknown mode name makes valueOf throw, and handle prints that.
				pluginManager.callEvent(new PlayerGameModeChangeEvent(p));
				p.gameMode = GameMode.valueOf(w[2].toUpperCase());
				break;
			case "op":
				p.op = true;
				break;
			case "tab":
				for (String entry : p.tab)
					System.out.println("\"" + entry + "\"");
				break;
			case "as":
				command(p, w[2], Arrays.copyOfRange(w, 3, w.length));
				break;
			case "stop":
				running = false;
				for (JavaPlugin plugin : plugins)
					plugin.onDisable();
				break;
			default:
				command(console, w[0], Arrays.copyOfRange(w, 1, w.length));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void command(CommandSender sender, String name, String[] args) {
		JavaPlugin plugin = commands.get(name);
		if (plugin == null)
			sender.sendMessage("Unknown command");
		else
			plugin.onCommand(sender, new Command(name), name, args);
	}

	public Player[] getOnlinePlayers() {
		return players.values().toArray(new Player[0]);
	}

	public int getMaxPlayers() {
		return Integer.parseInt(properties.getProperty("max-players", "20"));
	}

	public String getMotd() {
		return properties.getProperty("motd", "A Minecraft Server");
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}
}
