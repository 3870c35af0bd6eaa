/*
 * Resolves every bean from one shared context, built the first time getBean is called.
 */
package com.renvador.common.config;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * Spring 上下文, 首次取 bean 时加载 conf/applicationContext.xml
 */
public class SpringContextUtil {

	private static final String CONTEXT_FILE = "conf/applicationContext.xml";
	private volatile static ApplicationContext context_ = null;

	private SpringContextUtil() {
	}

	public static Object getBean(String name) {
		// Double-checked locking on the volatile field means only one thread builds the context.
		if (context_ == null) {
			synchronized (SpringContextUtil.class) {
				if (context_ == null) {
					context_ = new FileSystemXmlApplicationContext(CONTEXT_FILE);
				}
			}
		}
		return context_.getBean(name);
	}
}
