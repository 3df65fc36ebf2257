package com.lc.ibps.api.base.cache;

import java.lang.reflect.Method;

/**
 * 描述：缓存键值生成策略
 */
public interface ICacheKeyGenerator {

	/** 由目标对象、方法与参数生成键值 */
	CacheKey generate(Object target, Method method, Object... objects);

	/** 由方法签名与参数生成键值 */
	CacheKey methodSignature(Method method, Object... objects);

	/** 由原始键值生成带前缀的键值 */
	CacheKey generate(String originKey);
}
