/*
 * The same key-and-like request as CleanCacheModel, in the type the Disruptor path carries.
 */
package com.lc.ibps.components.cache.disruptor.vo;

import com.lc.ibps.components.cache.event.CleanCacheModel;

/**
 * 描述：经 Disruptor 传递的删除缓存请求
 */
public class CleanCacheVo extends CleanCacheModel {

	public CleanCacheVo(String key, boolean like) {
		super(key, like);
	}
}
