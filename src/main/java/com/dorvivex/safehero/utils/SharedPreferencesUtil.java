/*
 * Reads and writes string values in one private preferences file named by Constants.APP_NAME.
 * Writes use commit, so they reach storage before the call returns.
 */
package com.dorvivex.safehero.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvivex.safehero.Constants;

/**
 * 偏好设置读写，所有值存放在同一个文件中。
 */
public class SharedPreferencesUtil {

	private static final String FILE_NAME = Constants.APP_NAME;

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static void putString(Context context, String key, String value) {
		// commit blocks the calling thread until the write finishes; its boolean result is not
		// checked here.
		getPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * 没有保存过的key返回""，不返回null。
	 */
	public static String getString(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	public static void remove(Context context, String key) {
		getPreferences(context).edit().remove(key).commit();
	}
}
