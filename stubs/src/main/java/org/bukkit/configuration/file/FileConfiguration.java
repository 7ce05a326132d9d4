// Stand-in for the Bukkit API, written from this project's callers.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.Configuration;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration implements Configuration {
	private final Map<String, Object> values = new LinkedHashMap<>(), defaults = new LinkedHashMap<>();

	public class Options {
		public Options copyDefaults(boolean value) {
			if (value)
				defaults.forEach(values::putIfAbsent);
			return this;
		}
	}

	public Options options() {
		return new Options();
	}

	public void load(InputStream in, boolean asDefaults) throws IOException {
		try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			Map<String, Object> read = new Yaml().load(reader);
			if (read != null)
				(asDefaults ? defaults : values).putAll(read);
		}
	}

	public void save(File file) throws IOException {
		DumperOptions style = new DumperOptions();
		style.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			new Yaml(style).dump(values, writer);
		}
	}

	private Object get(String path) {
		return values.containsKey(path) ? values.get(path) : defaults.get(path);
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public List<?> getList(String path) {
		// A value that is not a list throws ClassCastException in this stub, unlike Bukkit's
		// getList, which gives null.
		return (List<?>) get(path);
	}
}
