// Stand-in for the Bukkit API, written from this project's callers.
package org.bukkit;

public enum ChatColor {
	DARK_PURPLE('5'), WHITE('f'), MAGIC('k'), BOLD('l'), STRIKETHROUGH('m'), UNDERLINE('n'), ITALIC('o'), RESET('r');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "§" + code;
	}
}
