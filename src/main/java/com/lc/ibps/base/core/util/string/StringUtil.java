/*
 * Joins the text of the given values in order; no values give an empty string.
 */
package com.lc.ibps.base.core.util.string;

/**
 * 描述：字符串工具
 */
public class StringUtil {

	/**
	 * 描述：拼接各值的文本，null 拼为 "null"
	 */
	public static String build(Object... values) {
		StringBuilder builder = new StringBuilder();
		for(Object value : values) {
			builder.append(value);
		}
		return builder.toString();
	}
}
