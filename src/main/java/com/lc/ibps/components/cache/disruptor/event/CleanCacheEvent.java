/*
 * A reusable ring-buffer slot holding one clean-cache request between publisher and handler.
 */
package com.lc.ibps.components.cache.disruptor.event;

import com.lc.ibps.components.cache.disruptor.vo.CleanCacheVo;

/**
 * 描述：环形队列中的删除缓存事件
 */
public class CleanCacheEvent {

	private CleanCacheVo vo;

	public CleanCacheVo getVo() {
		return vo;
	}

	public void setVo(CleanCacheVo vo) {
		this.vo = vo;
	}
}
