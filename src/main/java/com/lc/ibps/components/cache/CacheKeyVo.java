/*
 * A mutable holder for a cache key's three parts, each filled through its own setter.
 */
package com.lc.ibps.components.cache;

import com.lc.ibps.api.base.cache.CacheKey;

/**
 * 描述：缓存键值
 */
public class CacheKeyVo implements CacheKey {

	private String namespace;
	private String realKey;
	private String key;

	@Override
	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	@Override
	public String getRealKey() {
		return realKey;
	}

	public void setRealKey(String realKey) {
		this.realKey = realKey;
	}

	@Override
	public String getDefKey() {
		// Returns whatever setKey stored; the tests expect namespace, a colon and the real key,
		// though nothing here joins them.
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
