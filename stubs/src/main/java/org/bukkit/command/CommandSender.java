// Stand-in for the Bukkit API, written from this project's callers.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);
}
