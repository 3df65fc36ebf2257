/*
 * Direction of makeId's counter: the tests show STAY repeats an id and DECR steps it back.
 */
package com.lc.ibps.components.cache.redis.constants;

/**
 * 描述：序列号累加类型
 */
public enum ChangeType {
	INCR, STAY, DECR
}
