/*
 * Handles a Spring CleanCacheEvent whose source is a CleanCacheModel. The model's key is turned
 * into a prefixed cache key, which is then removed either as a single key or, when isLike is set,
 * as every key matching it.
 */
package com.lc.ibps.components.cache.event;

import com.lc.ibps.api.base.cache.CacheKey;
import com.lc.ibps.api.base.cache.ICache;
import com.lc.ibps.api.base.cache.ICacheKeyGenerator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.core.Ordered;

/**
 * <pre>
 * 描述：删除缓存事件监听
 * </pre>
 */
public class CleanCacheListener implements ApplicationListener<CleanCacheEvent>, Ordered {
	/** 缓存实现 */
	private ICache<Object> cache;
	private ICacheKeyGenerator cacheKeyGenerator;

	@Autowired
	public void setCache(ICache<Object> cache) {
		this.cache = cache;
	}
	@Autowired
	public void setCacheKeyGenerator(ICacheKeyGenerator cacheKeyGenerator) {
		this.cacheKeyGenerator = cacheKeyGenerator;
	}
	
	@Override
	public int getOrder() {
		// Ordered listeners run in ascending order, so this one runs after listeners with lower
		// values.
		return 5;
	}
	
	@Override
	public void onApplicationEvent(CleanCacheEvent event) {
		CleanCacheModel model = (CleanCacheModel)event.getSource();
		CacheKey cacheKeyVo = cacheKeyGenerator.generate(model.getKey());
		if(model.isLike()) {
			cache.delKeysLike(cacheKeyVo.getDefKey());
		}else {
			cache.delByKey(cacheKeyVo.getDefKey());
		}
	}
}
