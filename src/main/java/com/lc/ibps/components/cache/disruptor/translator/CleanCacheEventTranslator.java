/*
 * Copies a published CleanCacheVo into the claimed ring slot by reference; the sequence number is
 * not used.
 */
package com.lc.ibps.components.cache.disruptor.translator;

import com.lc.ibps.components.cache.disruptor.event.CleanCacheEvent;
import com.lc.ibps.components.cache.disruptor.vo.CleanCacheVo;
import com.lmax.disruptor.EventTranslatorOneArg;

/**
 * 描述：把删除缓存请求放入事件
 */
public class CleanCacheEventTranslator implements EventTranslatorOneArg<CleanCacheEvent, CleanCacheVo> {

	@Override
	public void translateTo(CleanCacheEvent event, long sequence, CleanCacheVo vo) {
		event.setVo(vo);
	}
}
