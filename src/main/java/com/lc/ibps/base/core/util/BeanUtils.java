/*
 * Tests that an object is present: null and zero-length character sequences count as empty.
 */
package com.lc.ibps.base.core.util;

/**
 * 描述：对象工具
 */
public class BeanUtils {

	/**
	 * 描述：对象不为 null，且不是空字符串
	 */
	public static boolean isNotEmpty(Object obj) {
		return null != obj && !(obj instanceof CharSequence && ((CharSequence) obj).length() == 0);
	}
}
