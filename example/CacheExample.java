/*
 * Runs the cache component's jobs once against a live Redis and prints each result. It covers keys
 * from the key generator, sequence ids from makeId, strings with a time to live and serialized
 * objects. It then lists and deletes by prefix, cleans keys through a Spring event and through the
 * Disruptor engine, and shows a refused flush. All steps share one Spring context from
 * cache-context.xml, which the try-with-resources closes at the end, and one RedisUtil singleton.
 */
import com.lc.ibps.api.base.cache.ICacheKeyGenerator;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.components.cache.disruptor.engine.CleanCacheEngine;
import com.lc.ibps.components.cache.disruptor.vo.CleanCacheVo;
import com.lc.ibps.components.cache.event.CleanCacheEvent;
import com.lc.ibps.components.cache.event.CleanCacheModel;
import com.lc.ibps.components.cache.redis.RedisUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Runs each job of the cache component once against the Redis server that the settings name
 * (default localhost:6379). Start it as the README says.
 */
public class CacheExample {

	public static void main(String[] args) throws Exception {
		try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("cache-context.xml")) {
			ICacheKeyGenerator keys = context.getBean(ICacheKeyGenerator.class);
			RedisUtil redis = RedisUtil.Singleton.getInstance();

			System.out.println("key of a plain key:       " + keys.generate("user:1").getDefKey());
			System.out.println("key of a method signature: " + keys.methodSignature(Object.class.getMethod("equals", Object.class), "a").getDefKey());
			System.out.println("key of a method call:      " + keys.generate(new Properties(), Properties.class.getMethod("getProperty", String.class), "user.name").getDefKey());

			// Deleting the counter first makes the three calls start a fresh sequence with
			// minValue 1000 and step 5, which RedisUtilTest shows begins 1000, 1005; the date lets
			// the counter expire a minute later.
			redis.delKey("example:seq");
			for (int i = 0; i < 3; i++) {
				System.out.println("makeId(example:seq, 1000, 5): " + redis.makeId("example:seq", 1000, 5, new Date(System.currentTimeMillis() + 60_000)));
			}

			redis.setString("example:string", "hello", 30, 0);
			System.out.println("getString(example:string): " + redis.getString("example:string", 0) + ", ttl " + redis.ttl("example:string") + " s");
			redis.setObject("example:object", Arrays.asList("a", 1, new Date(0)), 0);
			System.out.println("getObject(example:object): " + redis.getObject("example:object", 0));

			System.out.println("findByPrefix(example:): " + redis.findByPrefix("example:"));
			// The counter, string and object keys all start with example:, so this removes every
			// key written so far and the listing after it is empty.
			System.out.println("delKeysLike(example:): " + redis.delKeysLike("example:") + " deleted; left " + redis.findByPrefix("example:"));

			String prefix = keys.generate("example:").getDefKey();
			for (String name : Arrays.asList("event:1", "event:2", "engine:1", "engine:2")) {
				redis.setString(prefix + name, name, 60, 0);
			}
			System.out.println("before cleaning: " + redis.findByPrefix(prefix));
			context.publishEvent(new CleanCacheEvent(new CleanCacheModel("example:event", true)));
			System.out.println("after CleanCacheEvent(example:event, like): " + redis.findByPrefix(prefix));
			context.getBean(CleanCacheEngine.class).publishEvent(new CleanCacheVo("example:engine:1", false));
			// The engine deletes on another thread, so this fixed pause gives it time before the
			// listing.
			Thread.sleep(500);
			System.out.println("after CleanCacheVo(example:engine:1) through the engine: " + redis.findByPrefix(prefix));
			redis.delKeysLike(prefix);

			try {
				redis.flushDB(0);
			} catch (BaseException e) {
				System.out.println("flushDB refused: " + e.getCode() + " " + e.getMessage());
			}
		}
	}
}
