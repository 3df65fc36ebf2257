/*
 * Exercises RedisUtil on a live Redis through cache-context.xml: makeId sequences, expiring
 * strings, serialized objects, prefix search and deletion, and refused flushes. Keys live under
 * redisutiltest: and are cleared before and after the class. A StringRedisTemplate reads and
 * plants raw values, so tests can check the stored counter and fake a held lock.
 */
package com.lc.ibps.components.cache.redis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.components.cache.redis.constants.ChangeType;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * RedisUtil's jobs against the Redis server of this machine, through the shipped configuration.
 */
class RedisUtilTest {

	private static final String PREFIX = "redisutiltest:";
	private static ClassPathXmlApplicationContext context;
	private static RedisUtil redisUtil;
	private static StringRedisTemplate strings;

	@BeforeAll
	static void start() {
		context = new ClassPathXmlApplicationContext("cache-context.xml");
		redisUtil = RedisUtil.Singleton.getInstance();
		strings = context.getBean(StringRedisTemplate.class);
		redisUtil.delKeysLike(PREFIX);
	}

	@AfterAll
	static void stop() {
		redisUtil.delKeysLike(PREFIX);
		context.close();
	}

	@Test
	void makeIdMapsTheCounterToIds() {
		String key = PREFIX + "seq";
		// With minValue 1000 and step 5, two default calls return 1000 and 1005, STAY repeats
		// 1005, and DECR steps back to 1000, where a second DECR holds it.
		assertEquals(1000, redisUtil.makeId(key, 1000, 5, null));
		assertEquals(1005, redisUtil.makeId(key, 1000, 5, null));
		assertEquals(1005, redisUtil.makeId(key, 1000, 5, null, ChangeType.STAY));
		assertEquals(1000, redisUtil.makeId(key, 1000, 5, null, ChangeType.DECR));
		assertEquals(1000, redisUtil.makeId(key, 1000, 5, null, ChangeType.DECR));
		// counter -5 maps below minValue: the counter is reset to the step, which maps to minValue
		assertEquals(1000, redisUtil.makeId(key, 1000, 5, null, ChangeType.DECR));
		// The key holds the raw counter, 5, not the id 1000 that the counter yields.
		assertEquals("5", strings.opsForValue().get(key));
		assertEquals(1005, redisUtil.makeId(key, 1000, 5, null));
	}

	@Test
	void makeIdStepsByOneAndExpiresAtTheDate() {
		String key = PREFIX + "daily";
		Date inOneMinute = new Date(System.currentTimeMillis() + 60_000);
		// The date overload steps by 1, giving 7 then 8, and sets the expiry to the date, so about
		// 60 seconds remain.
		assertEquals(7, redisUtil.makeId(key, 7, inOneMinute));
		assertEquals(8, redisUtil.makeId(key, 7, inOneMinute));
		long ttl = redisUtil.ttl(key);
		assertTrue(ttl > 50 && ttl <= 60, "ttl " + ttl);
	}

	@Test
	void makeIdResetsAnIdNearLongMax() {
		String key = PREFIX + "max";
		strings.opsForValue().set(key, String.valueOf(Long.MAX_VALUE - 10));
		// A counter 10 below Long.MAX_VALUE makes the next call restart at minValue and store 1.
		assertEquals(1, redisUtil.makeId(key, 1, 1, null));
		assertEquals("1", strings.opsForValue().get(key));
	}

	@Test
	void makeIdFailsWhileTheLockIsHeld() {
		String key = PREFIX + "locked";
		// The lock key the test expects makeId to use; planting it under another value for 10 s
		// keeps makeId from getting the lock.
		String lockKey = "ibps_increase_" + key;
		strings.opsForValue().set(key, "5");
		strings.opsForValue().set(lockKey, "another holder", 10, TimeUnit.SECONDS);
		try {
			// makeId throws code 6003, leaves the counter at 5 and does not touch the other
			// holder's lock.
			BaseException e = assertThrows(BaseException.class, () -> redisUtil.makeId(key, 1, 1, null));
			assertEquals(StateEnum.ERROR_REDIS_LOCK_FAILED.getCode(), e.getCode());
			assertEquals("5", strings.opsForValue().get(key));
			assertEquals("another holder", strings.opsForValue().get(lockKey));
		} finally {
			// Removed in finally so the planted lock never outlives a failed assertion; afterwards
			// the same call gets the lock and counts from 5 to 6.
			strings.delete(lockKey);
		}
		assertEquals(6, redisUtil.makeId(key, 1, 1, null));
	}

	@Test
	void stringsExpireAndTtlTellsNoExpiryAndMissingKeys() {
		String key = PREFIX + "缓存:string";
		// The four-argument form sets a time to live in seconds; the range allows for time passing
		// before ttl reads it.
		redisUtil.setString(key, "值", 30, 0);
		assertEquals("值", redisUtil.getString(key, 0));
		long ttl = redisUtil.ttl(key);
		assertTrue(ttl > 20 && ttl <= 30, "ttl " + ttl);

		String plain = PREFIX + "plain";
		redisUtil.setString(plain, "v", 0);
		// ttl gives -1 for a key without expiry and -2 for a missing one, as Redis TTL does;
		// expire returns 1 when it set a timeout and 0 for a missing key.
		assertEquals(-1, redisUtil.ttl(plain));
		assertEquals(1L, redisUtil.expire(plain, 100, 0));
		assertTrue(redisUtil.ttl(plain) > 90);

		assertEquals(-2, redisUtil.ttl(PREFIX + "missing"));
		assertEquals(0L, redisUtil.expire(PREFIX + "missing", 100, 0));
	}

	@Test
	void objectsRoundTrip() {
		String key = PREFIX + "object";
		List<Object> value = Arrays.asList("a", 1, new Date(0));
		redisUtil.setObject(key, value, 0);
		assertEquals(value, redisUtil.getObject(key, 0));
		assertNull(redisUtil.getObject(PREFIX + "missing", 0));
	}

	@Test
	void findByPrefixAndDelKeysLikeTakeOnlyPrefixedKeys() {
		// like:other shares redisutiltest:like: but not this prefix, so both the search and the
		// deletion must skip it.
		String prefix = PREFIX + "like:用户:";
		for (String name : Arrays.asList("1", "2", "3")) {
			redisUtil.setString(prefix + name, name, 0);
		}
		redisUtil.setString(PREFIX + "like:other", "x", 0);
		HashSet<String> keys = new HashSet<>(Arrays.asList(prefix + "1", prefix + "2", prefix + "3"));
		assertEquals(keys, redisUtil.findByPrefix(prefix));
		// count is only a batch hint: a count of 1 still finds every key
		assertEquals(keys, redisUtil.findByPrefix(1, prefix, 0));

		// delKeysLike returns how many keys it removed.
		assertEquals(3, redisUtil.delKeysLike(prefix, 0));
		assertTrue(redisUtil.findByPrefix(prefix).isEmpty());
		assertEquals("x", redisUtil.getString(PREFIX + "like:other", 0));
	}

	@Test
	void delKeyRemovesOneKey() {
		String key = PREFIX + "del";
		redisUtil.setString(key, "v", 0);
		// Deleting returns 1 while the key exists and 0 once it is gone.
		assertEquals(1L, redisUtil.delKey(key));
		assertEquals(0L, redisUtil.delKey(key));
		redisUtil.setString(key, "v", 0);
		assertEquals(1L, redisUtil.delByKey(key, 0));
		assertNull(redisUtil.getString(key, 0));
	}

	@Test
	void flushingIsRefused() {
		// Each flush throws with its StateEnum code, and the message is that constant's text.
		BaseException db = assertThrows(BaseException.class, () -> redisUtil.flushDB(0));
		assertEquals(StateEnum.ERROR_SQL_NO_SUPPORTED_FLUSHDB.getCode(), db.getCode());
		assertEquals("不支持清空指定DB的所有数据", db.getMessage());
		BaseException all = assertThrows(BaseException.class, () -> redisUtil.flushAll());
		assertEquals(StateEnum.ERROR_SQL_NO_SUPPORTED_FLUSHALL.getCode(), all.getCode());
		assertEquals("不支持清空所有库的所有数据", all.getMessage());
	}
}
