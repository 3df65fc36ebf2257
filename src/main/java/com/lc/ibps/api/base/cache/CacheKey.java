package com.lc.ibps.api.base.cache;

/**
 * 描述：缓存键值
 */
public interface CacheKey {

	/** 命名空间 */
	String getNamespace();

	/** 不包含命名空间的键值 */
	String getRealKey();

	/** 包含命名空间的键值 */
	String getDefKey();
}
