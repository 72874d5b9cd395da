/*
 * Asks ActivityManager whether this app's process is in the foreground and which activity class is
 * on top of the most recent task, and scales a bitmap to an exact pixel size.
 */
package com.dorvivex.safehero.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.util.List;

/**
 * 程序运行状态与图片缩放
 */
public class Util {

	/**
	 * 程序是否在前台运行
	 */
	public static boolean isAppRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// A null process list counts as not in the foreground.
		if (processes == null) {
			return false;
		}
		String packageName = context.getPackageName();
		for (RunningAppProcessInfo process : processes) {
			// Only the process whose name equals the package name is checked, so the app's other
			// named processes do not count.
			if (packageName.equals(process.processName)
					&& process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 栈顶Activity的完整类名，如"com.dorvivex.safehero.activity2.MainActivity"；取不到时返回""
	 */
	public static String getTopActivityName(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only one task, the most recent, is requested; a null or empty result, or a missing top
		// activity, yields "".
		List<RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
			return tasks.get(0).topActivity.getClassName();
		}
		return "";
	}

	/**
	 * 把图片缩放到指定宽高（像素）
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, float width, float height) {
		Matrix matrix = new Matrix();
		// The x and y factors are independent, so the aspect ratio is not kept: a 100x50 bitmap
		// zoomed to 60x60 scales by 0.6 and 1.2.
		matrix.postScale(width / bitmap.getWidth(), height / bitmap.getHeight());
		// The final true turns on filtering for smoother scaling.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
