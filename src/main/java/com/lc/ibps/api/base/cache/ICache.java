package com.lc.ibps.api.base.cache;

/**
 * 描述：缓存接口
 *
 * @param <T> the type of the cached values
 */
public interface ICache<T> {

	/** 模糊删除：删除以 likeKey 开头的所有 key */
	long delKeysLike(String likeKey);

	/** 删除指定key */
	long delByKey(String key);
}
