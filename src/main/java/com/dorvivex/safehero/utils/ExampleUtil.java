/*
 * Checks that a tag or alias uses only CJK ideographs, digits, ASCII letters, underscore and the
 * listed symbols, and passes the connectivity check on to NetUtils.
 */
package com.dorvivex.safehero.utils;

import android.content.Context;

import java.util.regex.Pattern;

/**
 * 极光推送标签、别名相关方法
 */
public class ExampleUtil {

	/**
	 * 标签与别名只能由字母、数字、下划线、汉字及@!#$&*+=.|组成
	 */
	private static final Pattern TAG_ALIAS_PATTERN = Pattern
			.compile("^[\u4E00-\u9FA50-9a-zA-Z_!@#$&*+=.|]+$");

	public static boolean isValidTagAndAlias(String s) {
		// Null gives false, and the "+" quantifier also rejects an empty string.
		return s != null && TAG_ALIAS_PATTERN.matcher(s).matches();
	}

	/**
	 * 是否有网络连接
	 */
	public static boolean isConnected(Context context) {
		return NetUtils.isNetworkConnected(context);
	}
}
