package com.lc.ibps.cloud.redis.utils;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.script.DefaultRedisScript;
import org.springframework.data.redis.core.script.RedisScript;

/**
 * 描述：Redis 分布式锁（SET NX 加过期时间）
 */
public class RedisLock {

	/** Deletes the lock only while it still holds this lock's token. */
	private static final RedisScript<Long> UNLOCK_SCRIPT = new DefaultRedisScript<>(
			"if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end", Long.class);

	private final StringRedisTemplate redisTemplate;
	private final String lockKey;
	/** How long lock() keeps trying, in ms. */
	private final int timeoutMsecs;
	/** How long the lock lives in Redis, in ms. */
	private final long expireMsecs;
	private final String token = UUID.randomUUID().toString();

	public RedisLock(StringRedisTemplate redisTemplate, String lockKey, int timeoutMsecs, long expireMsecs) {
		this.redisTemplate = redisTemplate;
		this.lockKey = lockKey;
		this.timeoutMsecs = timeoutMsecs;
		this.expireMsecs = expireMsecs;
	}

	/**
	 * 描述：获取锁，在等待时间内重试
	 *
	 * @return whether the lock was got
	 */
	public boolean lock() {
		long deadline = System.currentTimeMillis() + timeoutMsecs;
		do {
			if(Boolean.TRUE.equals(redisTemplate.opsForValue().setIfAbsent(lockKey, token, expireMsecs, TimeUnit.MILLISECONDS))) {
				return true;
			}
			LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(10));
		} while(System.currentTimeMillis() < deadline);
		return false;
	}

	/**
	 * 描述：释放锁，只删除本锁持有的锁
	 */
	public void unlock() {
		redisTemplate.execute(UNLOCK_SCRIPT, Collections.singletonList(lockKey), token);
	}
}
