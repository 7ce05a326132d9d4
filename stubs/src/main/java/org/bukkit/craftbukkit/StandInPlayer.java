// Stand-in for a player on the server and the tab list its client shows, written from this project's callers.
package org.bukkit.craftbukkit;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;

public class StandInPlayer implements Player {
	final String name;
	final List<String> tab = new ArrayList<>();
	String listName;
	double health = 20;
	int level;
	boolean allowFlight, op;
	GameMode gameMode = GameMode.SURVIVAL;

	protected StandInPlayer(String name) {
		this.name = listName = name;
	}

	// The client adds an entry it does not show yet, or takes one away.
	public void show(String entry, boolean add) {
		if (!add)
			tab.remove(entry);
		else if (!tab.contains(entry))
			tab.add(entry);
	}

	public String getName() {
		return name;
	}

	public String getPlayerListName() {
		return listName;
	}

	public void setPlayerListName(String name) {
		if (name.equals(listName))
			return;
		for (Player p : Bukkit.getOnlinePlayers()) {
			((StandInPlayer) p).show(listName, false);
			((StandInPlayer) p).show(name, true);
		}
		listName = name;
	}

	public double getHealth() {
		return health;
	}

	public boolean getAllowFlight() {
		return allowFlight;
	}

	public int getLevel() {
		return level;
	}

	public InetSocketAddress getAddress() {
		return new InetSocketAddress("127.0.0.1", 0);
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	public boolean hasPermission(String permission) {
		return op;
	}

	public void sendMessage(String message) {
		System.out.println("[to " + name + "] " + message);
	}
}
