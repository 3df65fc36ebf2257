/*
 * Builds cache keys as colon-joined strings in three parts: a namespace, a real key without the
 * namespace, and a full key that joins the two with ":". Keys for intercepted calls take the
 * namespace from the target's generic superclass and the real key from the runtime class, the
 * method name and the argument values. Signature keys take the namespace from the method's
 * declaring class instead. Plain string keys sit directly under the configured prefix. In both
 * method-based forms the full key calls the namespace and real-key helpers a second time.
 */
package com.lc.ibps.components.cache;

import com.lc.ibps.api.base.cache.CacheKey;
import com.lc.ibps.api.base.cache.ICacheKeyGenerator;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * 描述：实现缓存键值生成策略
 * </pre>
 */
public class CacheKeyGenerator implements ICacheKeyGenerator {
	private final static Logger logger = LoggerFactory.getLogger(CacheKeyGenerator.class);
	/* (non-Javadoc)
	 * @see com.lc.ibps.api.base.cache.ICacheKeyGenerator#generate(java.lang.Object, java.lang.reflect.Method, java.lang.Object[])
	 */
	@Override
	public CacheKey generate(Object target, Method method, Object... objects) {
		CacheKeyVo vo = new CacheKeyVo();
		//命名空间
		vo.setNamespace(namespace(target));
		//不包含命名空间的键值
		vo.setRealKey(realKey(target,method,objects));
		//包含命名空间的键值
		vo.setKey(key(target,method,objects));
		return vo;
	}

	/**
	 * 生成缓存实体中的命名空间
	 */
	private String namespace(Object target) {
		StringBuilder namespace = new StringBuilder();
		//前缀
		namespace.append(CacheUtil.getFullPrefix()).append(":");
		//Manager名称
		Type genericSuper = target.getClass().getGenericSuperclass();
		// When the runtime class does not extend a parameterized type, the namespace is the cache
		// prefix followed by java.lang.Object.
		if(!(genericSuper instanceof ParameterizedType)){
			return namespace.append(Object.class.getName()).toString();
		}
		ParameterizedType pType = (ParameterizedType) genericSuper;
		Type[] actTypeArgs = pType.getActualTypeArguments();
		// Only the second type argument adds to the namespace: with superclass Base<A, com.x.Foo>
		// and prefix P the result is "P:com.x.Foo". With one type argument or none, the trim below
		// removes the colon after the prefix, and the namespace is just "P".
		if(actTypeArgs.length > 1){
			Class<?> actTypeClass = (Class<?>)actTypeArgs[1];
			namespace.append(actTypeClass.getName()).append(":");
		}
		//去除最后":"
		namespace.setLength(namespace.length() - 1);
		if(logger.isTraceEnabled()) logger.trace("cache namespace [{}].",namespace.toString());
		return namespace.toString();
	}

	/**
	 * 生成不带命名空间的缓存键值
	 */
	private String realKey(Object target, Method method, Object... objects) {
		// Each argument adds its toString value, or the literal "null", followed by a colon, and
		// the trailing colon is cut off. For com.x.FooImpl.get(7, null) the result is
		// "com.x.FooImpl:get:7:null". With no arguments the key ends at the method name.
		StringBuilder key = new StringBuilder();
		//Impl名称
		key.append(target.getClass().getName()).append(":");
		//方法名
		key.append(method.getName()).append(":");
		//集合的运行时参数
		for(Object obj : objects) {
			if(null == obj) {
				key.append("null").append(":");
			}else {
				key.append(obj.toString()).append(":");
			}
		}
		//去除最后":"
		key.setLength(key.length() - 1);
		if(logger.isTraceEnabled()) logger.trace("cache realkey [{}].",key.toString());
		return  key.toString();
	}

	/**
	 * 生成带命名空间的缓存键值
	 */
	private String key(Object target, Method method, Object... objects) {
		StringBuilder key = new StringBuilder();
		// With the examples above the full key would be "P:com.x.Foo:com.x.FooImpl:get:7:null".
		String namespace = namespace(target);
		String realKey = realKey(target, method, objects);
		//拼接namespace与真实key
		key.append(namespace).append(":").append(realKey);
		if(logger.isTraceEnabled()) logger.trace("cache key [{}].",key.toString());
		return  key.toString();
	}

	/* (non-Javadoc)
	 * @see com.lc.ibps.api.base.cache.ICacheKeyGenerator#methodSignature(java.lang.reflect.Method, java.lang.Object[])
	 */
	@Override
	public CacheKey methodSignature(Method method, Object... objects) {
		CacheKeyVo vo = new CacheKeyVo();
		// The namespace depends only on the class that declares the Method object, not on any
		// instance.
		Class<?> target = method.getDeclaringClass();
		//命名空间
		vo.setNamespace(signatureNamespace(target));
		//不包含命名空间的键值
		vo.setRealKey(signatureRealKey(method,objects));
		//包含命名空间的键值
		vo.setKey(signatureKey(target,method,objects));
		return vo;
	}

	/**
	 * 生成缓存实体中的命名空间
	 */
	private String signatureNamespace(Class<?> target) {
		// Unlike namespace(Object), nothing is trimmed here, so the result is always the prefix, a
		// colon and the class name, e.g. "P:com.x.FooImpl".
		StringBuilder namespace = new StringBuilder();
		//前缀
		namespace.append(CacheUtil.getFullPrefix()).append(":");
		//目标类名
		namespace.append(target.getName());
		if(logger.isTraceEnabled()) logger.trace("signature namespace [{}].",namespace.toString());
		return namespace.toString();
	}

	/**
	 * 生成不带命名空间的缓存键值
	 */
	private String signatureRealKey(Method method, Object... objects) {
		// Arguments are encoded the same way as in realKey, but the class name is left out because
		// it is already in the namespace; get(7) gives "get:7".
		StringBuilder key = new StringBuilder();
		//方法名
		key.append(method.getName()).append(":");
		//集合的运行时参数
		for(Object obj : objects) {
			if(null == obj) {
				key.append("null").append(":");
			}else {
				key.append(obj.toString()).append(":");
			}
		}
		//去除最后":"
		key.setLength(key.length() - 1);
		if(logger.isTraceEnabled()) logger.trace("signature realkey [{}].",key.toString());
		return  key.toString();
	}

	/**
	 * 生成带命名空间的缓存键值
	 */
	private String signatureKey(Class<?> target, Method method, Object... objects) {
		StringBuilder key = new StringBuilder();
		String namespace = signatureNamespace(target);
		String realKey = signatureRealKey(method, objects);
		//拼接namespace与真实key
		key.append(namespace).append(":").append(realKey);
		if(logger.isTraceEnabled()) logger.trace("signature key [{}].",key.toString());
		return  key.toString();
	}

	/* (non-Javadoc)
	 * @see com.lc.ibps.api.base.cache.ICacheKeyGenerator#generate(java.lang.String)
	 */
	@Override
	public CacheKey generate(String originKey) {
		// The namespace is the bare prefix and the real key is the given string unchanged, so
		// "user:1" gives the full key "P:user:1".
		CacheKeyVo vo = new CacheKeyVo();
		//命名空间
		vo.setNamespace(CacheUtil.getFullPrefix());
		//不包含命名空间的键值
		vo.setRealKey(originKey);
		//包含命名空间的键值
		vo.setKey(key(originKey));
		return vo;
	}
	private String key(String originKey) {
		StringBuilder key = new StringBuilder();
		String namespace = CacheUtil.getFullPrefix();
		//拼接namespace与真实key
		key.append(namespace).append(":").append(originKey);
		if(logger.isTraceEnabled()) logger.trace("cache key [{}].",key.toString());
		return  key.toString();
	}
}
