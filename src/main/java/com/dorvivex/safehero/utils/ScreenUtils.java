/*
 * Converts dp to pixels, adding 0.5 before truncation so the result rounds: 3 dp at density 1.5
 * gives 5.
 */
package com.dorvivex.safehero.utils;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class ScreenUtils {

	/**
	 * dp转为像素
	 */
	public static int dpToPxInt(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
