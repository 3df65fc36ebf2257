package com.lc.ibps.cloud.redis.utils;

import com.lc.ibps.base.core.util.AppUtil;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * 描述：从 Spring 上下文取得 Redis 模板
 */
public class RedisUtil {

	/** Keys are UTF-8 strings; values keep the default Java serialization. */
	public static RedisTemplate<String, Object> redisTemplate() {
		return AppUtil.getBean("redisTemplate");
	}

	public static StringRedisTemplate stringRedisTemplate() {
		return AppUtil.getBean("stringRedisTemplate");
	}
}
