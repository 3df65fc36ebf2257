/*
 * Keeps the Spring ApplicationContext in a static field once Spring calls setApplicationContext,
 * so static helpers elsewhere can read properties and beans.
 */
package com.lc.ibps.base.core.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 描述：持有运行中的 Spring 上下文，读取其配置与 Bean
 */
public class AppUtil implements ApplicationContextAware {

	/**
	 * Null until Spring has set it, so getProperty and getBean called earlier throw
	 * NullPointerException.
	 */
	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		context = applicationContext;
	}

	/** The value from the context's Environment: system properties, then environment variables. */
	public static String getProperty(String key, String defaultValue) {
		return context.getEnvironment().getProperty(key, defaultValue);
	}

	@SuppressWarnings("unchecked")
	public static <T> T getBean(String name) {
		// An unchecked cast: a wrong target type fails with ClassCastException at the caller's
		// assignment.
		return (T) context.getBean(name);
	}
}
