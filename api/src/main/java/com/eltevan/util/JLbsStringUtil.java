/*
 * Null-safe emptiness check: null and zero length both count as empty.
 */
package com.eltevan.util;

public class JLbsStringUtil {

	private JLbsStringUtil() {
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
