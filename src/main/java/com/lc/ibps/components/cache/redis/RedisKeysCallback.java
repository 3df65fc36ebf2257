package com.lc.ibps.components.cache.redis;

import com.lc.ibps.base.core.util.string.StringUtil;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.Cursor;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.ScanOptions;

/**
 * 描述：提供使用Redis模糊删除KEY功能
 */
public class RedisKeysCallback implements RedisCallback<Set<String>> {
	
	private final String keyPrefix;
	private final int count;
	
	public RedisKeysCallback(String keyPrefix,int count){
		this.keyPrefix = keyPrefix;
		this.count = count;
	}
	
	@Override
	public Set<String> doInRedis(RedisConnection connection) throws DataAccessException {
		Set<String> keys = new LinkedHashSet<>();
		// SCAN with MATCH prefix* walks the whole keyspace. count is only a batch hint, not a
		// limit on results. Glob characters in the prefix act as pattern characters.
		// The pattern is encoded and the keys decoded as UTF-8, as the templates encode keys.
		Cursor<byte[]> cursor = connection.scan(ScanOptions.scanOptions().match(StringUtil.build(keyPrefix,"*").getBytes(StandardCharsets.UTF_8)).count(count).build());
		while (cursor.hasNext()) {
			keys.add(new String(cursor.next(), StandardCharsets.UTF_8));
		}
		return keys;
	}
}
