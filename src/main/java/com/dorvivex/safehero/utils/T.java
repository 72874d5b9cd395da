/*
 * Shows short toasts through the SafeHeroApplication instance, so callers need no Context; the two
 * overloads differ only in taking text or a string resource id.
 */
package com.dorvivex.safehero.utils;

import android.widget.Toast;

import com.dorvivex.safehero.SafeHeroApplication;

/**
 * Toast统一管理类，使用应用的Context，调用处不用传Context。
 */
public class T {

	/**
	 * 短时间显示Toast
	 */
	public static void showShort(String message) {
		Toast.makeText(SafeHeroApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 短时间显示Toast
	 * 
	 * @param resId 字符串资源
	 */
	public static void showShort(int resId) {
		Toast.makeText(SafeHeroApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
	}
}
