/*
 * The Disruptor calls newInstance to prefill its ring slots, each with an empty event whose vo
 * stays null until set.
 */
package com.lc.ibps.components.cache.disruptor.factory;

import com.lc.ibps.components.cache.disruptor.event.CleanCacheEvent;
import com.lmax.disruptor.EventFactory;

/**
 * 描述：预分配环形队列中的事件
 */
public class CleanCacheEventFactory implements EventFactory<CleanCacheEvent> {

	@Override
	public CleanCacheEvent newInstance() {
		return new CleanCacheEvent();
	}
}
