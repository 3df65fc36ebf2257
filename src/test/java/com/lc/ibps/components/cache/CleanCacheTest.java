/*
 * Drives deletion of cache keys two ways against Redis. The first publishes a Spring
 * CleanCacheEvent and checks the effect as soon as publishEvent returns. The second hands
 * CleanCacheVo requests to the Disruptor engine and polls until its deletions show. All keys live
 * under cachetest:clean, which is cleared before and after the class so that leftovers from one
 * run cannot affect another. A last test maps wait-strategy names to Disruptor types.
 */
package com.lc.ibps.components.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.base.core.helper.DisruptorHelper;
import com.lc.ibps.components.cache.disruptor.engine.CleanCacheEngine;
import com.lc.ibps.components.cache.disruptor.vo.CleanCacheVo;
import com.lc.ibps.components.cache.event.CleanCacheEvent;
import com.lc.ibps.components.cache.event.CleanCacheModel;
import com.lc.ibps.components.cache.redis.RedisUtil;
import com.lmax.disruptor.BlockingWaitStrategy;
import com.lmax.disruptor.BusySpinWaitStrategy;
import com.lmax.disruptor.LiteTimeoutBlockingWaitStrategy;
import com.lmax.disruptor.SleepingWaitStrategy;
import com.lmax.disruptor.TimeoutBlockingWaitStrategy;
import com.lmax.disruptor.YieldingWaitStrategy;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Cleaning keys by Spring event and through the Disruptor engine, as the shipped configuration
 * joins them. The tests set cache.prefix to "cachetest" and small disruptor.* sizes.
 */
class CleanCacheTest {

	private static ClassPathXmlApplicationContext context;
	/**
	 * Initialized when the class loads, before start() opens the context.
	 */
	private static RedisUtil redis = RedisUtil.Singleton.getInstance();

	@BeforeAll
	static void start() {
		context = new ClassPathXmlApplicationContext("cache-context.xml");
		redis.delKeysLike("cachetest:clean");
	}

	@AfterAll
	static void stop() {
		redis.delKeysLike("cachetest:clean");
		context.close();
	}

	private static void put(String... keys) {
		for (String key : keys) {
			// Stored without expiry: RedisUtilTest shows this three-argument setString leaves ttl
			// at -1.
			redis.setString(key, "v", 0);
		}
	}

	private static boolean exists(String key) {
		return redis.getString(key, 0) != null;
	}

	@Test
	void listenerDeletesTheKeyOrEveryKeyStartingWithIt() {
		put("cachetest:clean:event:user", "cachetest:clean:event:user:1", "cachetest:clean:event:user:2", "cachetest:clean:event:role");
		// With like false only the exact key goes; the assertions follow publishEvent directly, so
		// they pass only if the listener finishes before it returns.
		context.publishEvent(new CleanCacheEvent(new CleanCacheModel("clean:event:user", false)));
		assertFalse(exists("cachetest:clean:event:user"));
		assertTrue(exists("cachetest:clean:event:user:1"));

		// With like true every key starting with cachetest:clean:event:user goes, taking user:1
		// and user:2 but not role.
		context.publishEvent(new CleanCacheEvent(new CleanCacheModel("clean:event:user", true)));
		assertFalse(exists("cachetest:clean:event:user:1"));
		assertFalse(exists("cachetest:clean:event:user:2"));
		assertTrue(exists("cachetest:clean:event:role"));
	}

	@Test
	void engineDeletesKeysThroughTheRingBuffer() throws Exception {
		put("cachetest:clean:engine:one", "cachetest:clean:engine:all:1", "cachetest:clean:engine:all:2", "cachetest:clean:engine:stay");
		CleanCacheEngine engine = context.getBean(CleanCacheEngine.class);
		// publishEvent only queues the requests; deletion happens later on the executor, so the
		// loop below waits for it.
		engine.publishEvent(new CleanCacheVo("clean:engine:one", false));
		engine.publishEvent(new CleanCacheVo("clean:engine:all", true));
		long deadline = System.currentTimeMillis() + 5000;
		// Polls every 20 ms and fails after 5 s unless the exact key and every key starting with
		// cachetest:clean:engine:a, which covers all:1 and all:2, are gone.
		while (!redis.findByPrefix("cachetest:clean:engine:a").isEmpty() || exists("cachetest:clean:engine:one")) {
			assertTrue(System.currentTimeMillis() < deadline, "keys not deleted within 5 s");
			Thread.sleep(20);
		}
		// stay matches neither the exact key nor the all prefix, so it must survive both requests.
		assertTrue(exists("cachetest:clean:engine:stay"));
		// started from the disruptor.threadSize setting
		assertEquals(2, Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("disruptor-thread-")).count());
	}

	@Test
	void waitStrategiesByName() {
		// blocking has no case of its own, so it and an unknown name both reach the default
		// branch.
		for (String name : Arrays.asList("blocking", "unknown")) {
			assertInstanceOf(BlockingWaitStrategy.class, DisruptorHelper.createWaitStrategy(name, 3, TimeUnit.SECONDS));
		}
		assertInstanceOf(BusySpinWaitStrategy.class, DisruptorHelper.createWaitStrategy("busySpin", 3, TimeUnit.SECONDS));
		assertInstanceOf(SleepingWaitStrategy.class, DisruptorHelper.createWaitStrategy("sleeping", 3, TimeUnit.SECONDS));
		assertInstanceOf(YieldingWaitStrategy.class, DisruptorHelper.createWaitStrategy("yielding", 3, TimeUnit.SECONDS));
		assertInstanceOf(TimeoutBlockingWaitStrategy.class, DisruptorHelper.createWaitStrategy("timeoutBlocking", 3, TimeUnit.SECONDS));
		assertInstanceOf(LiteTimeoutBlockingWaitStrategy.class, DisruptorHelper.createWaitStrategy("liteTimeoutBlocking", 3, TimeUnit.SECONDS));
	}
}
