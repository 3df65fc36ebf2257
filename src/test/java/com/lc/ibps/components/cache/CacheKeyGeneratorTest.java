/*
 * Checks how the configured key generator builds keys from a method call, a method signature and a
 * plain key, loading cache-context.xml once for the class and closing it afterwards. Each key is
 * checked in three parts, and the full key must be the namespace and the real key joined by a
 * colon. The nested generic classes decide the namespace through their superclass type arguments.
 */
package com.lc.ibps.components.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lc.ibps.api.base.cache.CacheKey;
import com.lc.ibps.api.base.cache.ICacheKeyGenerator;

import java.lang.reflect.Method;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * CacheKeyGenerator as the shipped configuration joins it; the tests set cache.prefix to "cachetest".
 */
class CacheKeyGeneratorTest {

	/**
	 * Two type parameters; UserManager binds the second to Integer, which the method-call key puts
	 * in its namespace.
	 */
	static class Manager<K, V> {
		public String find(Object first, Object second) {
			return null;
		}
	}
	static class UserManager extends Manager<String, Integer> {
	}
	static class OneTypeManager<T> {
	}
	/**
	 * Binds a single type argument, so its namespace falls back to the bare prefix.
	 */
	static class NameManager extends OneTypeManager<String> {
	}

	private static ClassPathXmlApplicationContext context;
	private static ICacheKeyGenerator generator;

	@BeforeAll
	static void start() {
		context = new ClassPathXmlApplicationContext("cache-context.xml");
		generator = context.getBean(ICacheKeyGenerator.class);
	}

	@AfterAll
	static void stop() {
		context.close();
	}

	private static void assertKey(String namespace, String realKey, CacheKey key) {
		assertEquals(namespace, key.getNamespace());
		assertEquals(realKey, key.getRealKey());
		assertEquals(namespace + ":" + realKey, key.getDefKey());
	}

	@Test
	void keyOfAMethodCall() throws Exception {
		Method find = UserManager.class.getMethod("find", Object.class, Object.class);
		// The real key is the target class name, the method name, then each argument, with null
		// written as null.
		assertKey("cachetest:java.lang.Integer", UserManager.class.getName() + ":find:5:null",
				generator.generate(new UserManager(), find, 5, null));
	}

	@Test
	void keyOfAMethodSignatureIsNamedAfterTheDeclaringClass() throws Exception {
		Method find = UserManager.class.getMethod("find", Object.class, Object.class);
		// The namespace names Manager, the class that declares find, rather than UserManager, and
		// the real key leaves the class name out.
		assertKey("cachetest:" + Manager.class.getName(), "find:a:null", generator.methodSignature(find, "a", null));
	}

	@Test
	void keyOfAPlainKey() {
		assertKey("cachetest", "user:1", generator.generate("user:1"));
	}

	@Test
	void namespaceBranches() throws Exception {
		Method toString = Object.class.getMethod("toString");
		// no parameterized superclass: the prefix and java.lang.Object
		assertKey("cachetest:java.lang.Object", Object.class.getName() + ":toString", generator.generate(new Object(), toString));
		// fewer than two type arguments: just the prefix
		assertKey("cachetest", NameManager.class.getName() + ":toString", generator.generate(new NameManager(), toString));
	}
}
