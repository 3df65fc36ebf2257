/*
 * Handles each clean-cache event taken from the ring buffer by handing a deletion task to the
 * executor. The task adds the cache prefix through the key generator and then deletes either that
 * one key or every key starting with it.
 */
package com.lc.ibps.components.cache.disruptor.handler;

import com.lc.ibps.api.base.cache.CacheKey;
import com.lc.ibps.api.base.cache.ICache;
import com.lc.ibps.api.base.cache.ICacheKeyGenerator;
import com.lc.ibps.components.cache.disruptor.event.CleanCacheEvent;
import com.lc.ibps.components.cache.disruptor.vo.CleanCacheVo;
import com.lmax.disruptor.WorkHandler;

import java.util.concurrent.Executor;

/**
 * 描述：删除缓存事件处理器，删除交给线程池执行
 */
public class CleanCacheEventHandler implements WorkHandler<CleanCacheEvent> {

	private final Executor executor;
	private final ICache<Object> cache;
	private final ICacheKeyGenerator cacheKeyGenerator;

	public CleanCacheEventHandler(Executor executor, ICache<Object> cache, ICacheKeyGenerator cacheKeyGenerator) {
		this.executor = executor;
		this.cache = cache;
		this.cacheKeyGenerator = cacheKeyGenerator;
	}

	@Override
	public void onEvent(CleanCacheEvent event) {
		// The slot is reused by later events, so the vo is taken before the task runs.
		CleanCacheVo vo = event.getVo();
		// The ring-buffer thread returns at once and the deletion runs later on the executor, so
		// callers cannot tell when it has finished.
		executor.execute(() -> {
			CacheKey cacheKey = cacheKeyGenerator.generate(vo.getKey());
			// For example, with the tests' prefix, clean:engine:all with like set removes
			// cachetest:clean:engine:all:1 and :2.
			if(vo.isLike()) {
				cache.delKeysLike(cacheKey.getDefKey());
			}else {
				cache.delByKey(cacheKey.getDefKey());
			}
		});
	}
}
