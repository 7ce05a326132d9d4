// Stand-in for the Bukkit API, written from this project's callers.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	Player[] getOnlinePlayers();

	int getMaxPlayers();

	String getMotd();

	PluginManager getPluginManager();

	BukkitScheduler getScheduler();
}
