/*
 * Holds a string-to-string map read from a file and serves lookups that fall back to a default.
 * Until load succeeds, config stays null and every getter returns its default. A failed or empty
 * load keeps any map loaded earlier.
 */
package com.renvador.common.config;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.common.util.PropertiesUtil;

import java.util.Map;

public class PropertiesLoader {

	private static SimpleLogger logger_ = new SimpleLogger(
			PropertiesLoader.class);
	
	public Map<String, String> config;

	public int getProperties(String name, int def) {
		if (config == null) {
			return def;
		}
		if (config.containsKey(name)) {
			// Throws NumberFormatException when the stored text is not an integer: "8080" gives
			// 8080, but "abc" fails.
			return Integer.parseInt(config.get(name));
		} else {
			return def;
		}
	}

	public String getProperties(String name, String def) {
		if (config == null) {
			return def;
		}
		if (config.containsKey(name)) {
			return config.get(name);
		} else {
			return def;
		}
	}

	public boolean hasProperties(String name) {
		if (config == null) {
			return false;
		}
		return config.containsKey(name);
	}

	public void load(String file) {
		try {
			Map<String, String> data = PropertiesUtil.getProperties(file);
			if (data == null || data.isEmpty()) {
				logger_.logInfo("无法加载 {}",
						new Object[] { file });
			} else {
				config = data;
			}
		} catch (Exception e) {
			logger_.logError("无法加载  {} {}",
					new Object[] { file, e });
			logger_.logError(e);
		}
	}
}
