/*
 * Loads a UTF-8 properties file into a plain map with every value trimmed.
 */
package com.renvador.common.util;

import com.renvador.common.logger.SimpleLogger;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class PropertiesUtil {
	private static SimpleLogger logger_ = new SimpleLogger(PropertiesUtil.class);

	private PropertiesUtil() {

	}

	/**
	 * Reads a properties file, the path relative to the working folder. A missing or unreadable
	 * file gives null.
	 */
	public static Map<String, String> getProperties(String path) {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(path)) {
			// Reading through a UTF-8 reader lets values hold non-Latin-1 text, such as Chinese,
			// without escapes.
			props.load(new InputStreamReader(in, "UTF-8"));
		} catch (Exception e) {
			logger_.logError("读取配置文件失败 {} {}", path, e);
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		for (String name : props.stringPropertyNames()) {
			// Properties.load keeps trailing spaces in values, so trim removes them; keys are used
			// as loaded.
			map.put(name, props.getProperty(name).trim());
		}
		return map;
	}
}
