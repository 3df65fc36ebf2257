/*
 * An immutable deletion request; in the tests the key comes without the cache prefix, and like
 * chooses deletion by prefix.
 */
package com.lc.ibps.components.cache.event;

/**
 * 描述：删除缓存请求：键值，及是否按前缀模糊删除
 */
public class CleanCacheModel {

	private final String key;
	private final boolean like;

	public CleanCacheModel(String key, boolean like) {
		this.key = key;
		this.like = like;
	}

	public String getKey() {
		return key;
	}

	public boolean isLike() {
		return like;
	}
}
