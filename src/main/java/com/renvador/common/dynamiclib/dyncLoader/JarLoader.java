/*
 * Loads every class from one JAR, or from the .jar files JarFileReader finds under a directory,
 * through one new class loader over all of them. It then registers the class list and the loader
 * with DynamicClassMgr under the given path.
 */
package com.renvador.common.dynamiclib.dyncLoader;

import com.renvador.common.dynamiclib.DynamicClassMgr;
import com.renvador.common.logger.SimpleLogger;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 加载一个JAR文件, 或一个目录下的所有JAR文件, 中的全部类, 并注册到 DynamicClassMgr
 */
public class JarLoader {
	SimpleLogger logger_ = new SimpleLogger(this.getClass());

	private final URLClassLoader parent_;
	private final String path_;
	private final boolean isJarFile_;

	public JarLoader(URLClassLoader parent, String path, boolean isJarFile) {
		parent_ = parent;
		path_ = path;
		isJarFile_ = isJarFile;
	}

	public void loadClass() {
		List<String> jars = new ArrayList<String>();
		if (isJarFile_) {
			jars.add(path_);
		} else {
			jars.addAll(new JarFileReader(path_, new String[] { ".jar" }).getFiles());
		}
		try {
			URL[] urls = new URL[jars.size()];
			for (int i = 0; i < urls.length; i++) {
				urls[i] = new File(jars.get(i)).toURI().toURL();
			}
			// One loader spans every JAR, so a class in one JAR can resolve classes in another;
			// parent_ is consulted first.
			URLClassLoader loader = new URLClassLoader(urls, parent_);
			List<Class<?>> classes = new ArrayList<Class<?>>();
			for (String jar : jars) {
				try (JarFile jarFile = new JarFile(jar)) {
					Enumeration<JarEntry> entries = jarFile.entries();
					while (entries.hasMoreElements()) {
						String name = entries.nextElement().getName();
						// Entries with a hyphen in the name, such as module-info.class, are
						// skipped; com/x/A.class loads as com.x.A.
						if (name.endsWith(".class") && !name.contains("-")) {
							classes.add(loader.loadClass(name.substring(0, name.length() - 6).replace('/', '.')));
						}
					}
				}
			}
			DynamicClassMgr.getInstance().registerLib(path_, classes, loader);
			logger_.logInfo("加载 {} 个类: {}", classes.size(), path_);
		} catch (Exception e) {
			// Any failure, even for one class, aborts the load before anything is registered.
			throw new RuntimeException("加载失败: " + path_, e);
		}
	}
}
