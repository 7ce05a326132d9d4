// Stand-in for the Bukkit API, written from this project's callers.
package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.GameMode;
import org.bukkit.command.CommandSender;

public interface Player extends Damageable, CommandSender {
	String getName();

	String getPlayerListName();

	void setPlayerListName(String name);

	boolean getAllowFlight();

	int getLevel();

	InetSocketAddress getAddress();

	GameMode getGameMode();

	boolean hasPermission(String permission);
}
