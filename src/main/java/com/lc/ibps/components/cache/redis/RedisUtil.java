/*
 * Implements the cache contract on Redis through the cloud RedisUtil templates and adds
 * lock-guarded sequence generation. makeId serializes each counter behind a Redis lock keyed by
 * "ibps_increase_" plus the counter key, moves the counter, maps it to an id starting at minValue,
 * and refreshes the expiry. Pattern deletes remove the keys that a prefix scan found. The db
 * arguments are never used, so every call goes to the database the templates use.
 */
package com.lc.ibps.components.cache.redis;

import cn.hutool.core.date.SystemClock;

import com.lc.ibps.api.base.cache.ICache;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.SerializeUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.cloud.redis.utils.RedisLock;
import com.lc.ibps.components.cache.redis.constants.ChangeType;

import java.util.Date;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.ValueOperations;

public class RedisUtil implements ICache<Object> {

	public static class Singleton {
		/**
		 * The instance is built when Singleton is first loaded, and the private constructor keeps
		 * callers on getInstance; the int passed to the constructor is not stored.
		 */
		private static RedisUtil  instance = new RedisUtil(200);
		public static RedisUtil getInstance() {
			return instance;
		}
	}
	private RedisUtil(int level) {
	}
	
	/**
	 * <pre> 
	 * 描述：原子操作生成序列号
	 * </pre>
	 *
	 * @param key			Redis键
	 * @param minValue  	序列号初始值
	 * @param expireDate 	序列号过期时间
	 * @return
	 */
	public long makeId(String key,int minValue, Date expireDate){
		return makeId(key, minValue, 1, expireDate);
	}
	
	/**
	 * <pre> 
	 * 描述：原子操作生成序列号(默认直接累加)
	 * </pre>
	 *
	 * @param key			Redis键
	 * @param minValue  	序列号初始值
	 * @param step  		序列号每次生成累加值
	 * @param expireDate 	序列号过期时间
	 * @return
	 */
	public long makeId(String key,int minValue,int step, Date expireDate){
		return makeId(key, minValue, step, expireDate, ChangeType.INCR);
	}

	/**
	 * <pre>
	 * 描述：原子操作生成序列号
	 * </pre>
	 *
	 * @param key			Redis键
	 * @param minValue  	序列号初始值
	 * @param step  		序列号每次生成累加值
	 * @param expireDate 	序列号过期时间
	 * @param changeType 	累加类型
	 * @return
	 */
	public long makeId(String key,int minValue,int step, Date expireDate,ChangeType changeType){
		String lockKey = StringUtil.build("ibps_increase_",key);
		StringRedisTemplate stringRedisTemplate = com.lc.ibps.cloud.redis.utils.RedisUtil.stringRedisTemplate();
		RedisLock redisLock = new RedisLock(stringRedisTemplate,lockKey,300, 500L);
		ValueOperations<String, String> valueOperations = stringRedisTemplate.opsForValue();

		long id = 0;
		Long idLong = null;
		// If the lock is not acquired, the counter is left untouched and a BaseException is thrown.
		if(redisLock.lock()){
			try {
				// INCR adds step and DECR subtracts it. STAY and any other type add 0, which still
				// creates a missing key with value 0. A null reply counts as 0.
				switch (changeType){
					case INCR:
						idLong = valueOperations.increment(key,step);
						id = Optional.ofNullable(idLong).orElse(0L);
						break;
					case STAY:
						idLong = valueOperations.increment(key,0L);
						id = Optional.ofNullable(idLong).orElse(0L);
						break;
					case DECR:
						idLong = valueOperations.increment(key,-step);
						id = Optional.ofNullable(idLong).orElse(0L);
						break;
					default:
						idLong = valueOperations.increment(key,0L);
						id = Optional.ofNullable(idLong).orElse(0L);
						break;
				}

				// The first step lands on minValue: with minValue 1000 and step 1, counters 1, 2
				// and 3 give 1000, 1001 and 1002. With step 5, counter 10 gives 1005. A counter of
				// 0 also gives 1000.
				if(id == 0L) {
					id = minValue;
				} else if(id == step){
					id = minValue;
				} else {
					id = minValue + id - step;
				}
				// When the id nears Long.MAX_VALUE or falls below minValue (for example after
				// DECR), the stored counter is reset to step, the counter that maps to minValue, and
				// minValue is returned.
				if(id >= Long.MAX_VALUE - 99 || id < minValue){
					// For example, DECR with step 1 on a counter of 0 leaves -1, which maps to
					// 998. The counter is then set to "1" and 1000 is returned.
					valueOperations.getAndSet(key,StringUtil.build(step));
					id = minValue;
				}

				if(BeanUtils.isNotEmpty(expireDate)) {
					// A past expireDate is clamped to a zero timeout. The expiry is applied again
					// on every call, so the counter expires at the expireDate of the most recent
					// call.
					long milliseconds = expireDate.getTime() - SystemClock.now();
					if(milliseconds < 0){
						milliseconds = 0;
					}
					stringRedisTemplate.expire(key,milliseconds,TimeUnit.MILLISECONDS);
				}
			} finally {
				// Unlocking in finally frees the lock even when a Redis call throws.
				redisLock.unlock();
			}
		} else {
			throw new BaseException(StateEnum.ERROR_REDIS_LOCK_FAILED.getCode(), StateEnum.ERROR_REDIS_LOCK_FAILED.getText());
		}

		return id;
	}

	/**不支持清空指定DB的所有数据*/
	public String flushDB(int db) {
		throw new BaseException(StateEnum.ERROR_SQL_NO_SUPPORTED_FLUSHDB.getCode(), StateEnum.ERROR_SQL_NO_SUPPORTED_FLUSHDB.getText());
	}
	/**不支持清空所有库的所有数据*/
	public String flushAll() {
		throw new BaseException(StateEnum.ERROR_SQL_NO_SUPPORTED_FLUSHALL.getCode(), StateEnum.ERROR_SQL_NO_SUPPORTED_FLUSHALL.getText());
	}
	
	/**模糊删除*/
	public long delKeysLike(String likeKey,int db) {
		return delKeysLike(likeKey);
	}
	/**删除指定key*/
	public long delByKey(String key,int db) {
		return delKey(key);
	}
	/**删除指定key*/
	@Override
	public long delByKey(String key) {
		return delKey(key);
	}
	/**根据key设置string值*/
	public String setString(String key,String value,int expire,int db) {
		com.lc.ibps.cloud.redis.utils.RedisUtil.redisTemplate().opsForValue().set(key, value,expire,TimeUnit.SECONDS);
		return "";
	}
	/**获取key的string值*/
	public String getString(String key,int db) {
		return (String) com.lc.ibps.cloud.redis.utils.RedisUtil.redisTemplate().opsForValue().get(key);
	}
	/**
	 * 由指定前缀获取所有key
	 **/
	public Set<String> findByPrefix(String keyPrefix,int db) {
		return findByPrefix(keyPrefix);
	}
	
	/**
	 * <pre>
	 * 描述：由指定前缀获取所有key
	 * </pre>
	 *
	 * @param keyPrefix
	 * @return
	 */
	public Set<String> findByPrefix(String keyPrefix) {
		// 1000 is the SCAN batch hint used when no count is given.
		return com.lc.ibps.cloud.redis.utils.RedisUtil.redisTemplate().execute(new RedisKeysCallback(keyPrefix,1000));
	}
	
	/**
	 * <pre>
	 * 描述：由指定前缀获取所有key
	 * </pre>
	 *
	 * @param keyPrefix
	 * @return
	 */
	public Set<String> findByPrefix(int count,String keyPrefix,int db) {
		return findByPrefix(count,keyPrefix);
	}
	
	/**
	 * <pre>
	 * 描述：由指定前缀获取所有key
	 * </pre>
	 *
	 * @param keyPrefix
	 * @return
	 */
	public Set<String> findByPrefix(int count,String keyPrefix) {
		return com.lc.ibps.cloud.redis.utils.RedisUtil.redisTemplate().execute(new RedisKeysCallback(keyPrefix,count));
	}

	/**key的有效时间*/
	public long ttl(String key) {
		Long ttl = com.lc.ibps.cloud.redis.utils.RedisUtil.redisTemplate().execute(new RedisTtlCallback(key));
		// A null reply becomes 0, the same value as a key with no seconds left.
		return Optional.ofNullable(ttl).orElse(0L);
	}
	
	/**根据key设置Object值*/
	public String setObject(String key,Object obj,int db) {
		// The value is stored as SerializeUtil bytes, which getObject casts back to byte[] and
		// decodes, so the two methods must be used as a pair.
		com.lc.ibps.cloud.redis.utils.RedisUtil.redisTemplate().opsForValue().set(key, SerializeUtil.encodeObject(obj));
		return "";
	}
	/**获取key的Object值*/
	public Object getObject(String key,int db) {
		byte[] value = (byte[]) com.lc.ibps.cloud.redis.utils.RedisUtil.redisTemplate().opsForValue().get(key);
		return SerializeUtil.decodeObject(value);
	} 
	
	/**根据key设置string值*/
	public String setString(String key,String value,int db) {
		com.lc.ibps.cloud.redis.utils.RedisUtil.redisTemplate().opsForValue().set(key, value);
		return "";
	}
	
	public Long expire(String key,int expire_second,int db) {
		Boolean isOk =  com.lc.ibps.cloud.redis.utils.RedisUtil.redisTemplate().expire(key, expire_second, TimeUnit.SECONDS);
		isOk = Optional.ofNullable(isOk).orElse(false);
		return isOk ? 1L : 0L;
	}
	
	/**模糊删除*/
	@Override
	public long delKeysLike(String likeKey) {
		// The scan and the delete are separate calls, so a key created in between survives. The
		// count is what DEL reports, with a null reply read as 0.
		Set<String> keys = findByPrefix(likeKey);
		Long delLong = com.lc.ibps.cloud.redis.utils.RedisUtil.redisTemplate().delete(keys);
		return Optional.ofNullable(delLong).orElse(0L);
	}
	/**删除指定key*/
	public Long delKey(String key) {
		Boolean isOk = com.lc.ibps.cloud.redis.utils.RedisUtil.redisTemplate().delete(key);
		isOk = Optional.ofNullable(isOk).orElse(false);
		return isOk ? 1L : 0L;
	}
}
