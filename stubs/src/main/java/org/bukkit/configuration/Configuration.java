// Stand-in for the Bukkit API, written from this project's callers.
package org.bukkit.configuration;

import java.util.List;

public interface Configuration {
	boolean getBoolean(String path);

	List<?> getList(String path);
}
