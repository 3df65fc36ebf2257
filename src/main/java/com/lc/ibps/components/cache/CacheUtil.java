package com.lc.ibps.components.cache;

import com.lc.ibps.base.core.util.AppUtil;

/**
 * 描述：缓存工具
 */
public class CacheUtil {

	/** The prefix in front of every cache key: the setting cache.prefix, by default "cache". */
	public static String getFullPrefix() {
		return AppUtil.getProperty("cache.prefix", "cache");
	}
}
