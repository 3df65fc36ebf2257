/*
 * Pairs each status code with its message text; RedisUtilTest expects BaseException to carry the
 * code and to use the text as its message.
 */
package com.lc.ibps.api.base.constants;

/**
 * 描述：状态码与说明
 */
public enum StateEnum {

	ERROR_SQL_NO_SUPPORTED_FLUSHDB(6001, "不支持清空指定DB的所有数据"),
	ERROR_SQL_NO_SUPPORTED_FLUSHALL(6002, "不支持清空所有库的所有数据"),
	ERROR_REDIS_LOCK_FAILED(6003, "获取Redis锁失败，序列号未生成");

	private final int code;
	private final String text;

	StateEnum(int code, String text) {
		this.code = code;
		this.text = text;
	}

	public int getCode() {
		return code;
	}

	public String getText() {
		return text;
	}
}
