package com.lc.ibps.components.cache.redis;

import java.nio.charset.StandardCharsets;

import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;

/**
 * <pre> 
 * 描述：提供使用Redis获取缓存Key剩余过期时间
 * </pre>
 */
public class RedisTtlCallback implements RedisCallback<Long> {

	private final String key;

	public RedisTtlCallback(String key) {
		this.key = key;
	}

	@Override
	public Long doInRedis(RedisConnection connection) throws DataAccessException {
		// This returns the TTL in seconds. Redis returns -1 for a key with no expiry and -2 for a
		// missing key. The key is encoded as UTF-8, as the templates encode it.
		return connection.ttl(key.getBytes(StandardCharsets.UTF_8));
	}
}
