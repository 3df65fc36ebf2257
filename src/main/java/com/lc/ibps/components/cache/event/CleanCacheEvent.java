/*
 * A Spring application event whose source is the CleanCacheModel naming the key to delete.
 */
package com.lc.ibps.components.cache.event;

import org.springframework.context.ApplicationEvent;

/**
 * 描述：删除缓存事件，事件源为 CleanCacheModel
 */
public class CleanCacheEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	public CleanCacheEvent(CleanCacheModel model) {
		super(model);
	}
}
