/*
 * Colours one activity's status bar. From Lollipop on, it sets the window's status bar colour
 * directly. On KitKat it makes the bar translucent and paints a tagged view, as tall as the bar,
 * at the top of the decor view. Below KitKat it does nothing. The tag lets later calls, even from
 * new instances, find and recolour that same view instead of adding another.
 */
package com.dorvivex.safehero.view;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 沉浸式状态栏：把状态栏染成标题栏的颜色。
 * 5.0 及以上直接设置状态栏颜色；4.4 上状态栏设为透明，并在其下方放一块同色的 View。
 * 4.4 以下系统不支持，什么也不做。
 */
public class ImmersedNotificationBar {

	/** 4.4 上放在状态栏下方的染色 View 的 tag，每次 onResume 新建本类对象时复用同一个 View */
	private static final String STATUS_BAR_VIEW_TAG = "immersed_status_bar";

	private Activity activity;

	public ImmersedNotificationBar(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 设置状态栏的颜色
	 * @param color 已解析的颜色值（不是资源 id）
	 */
	public void setStateBarColor(int color) {
		Window window = activity.getWindow();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// A translucent status flag would keep the status bar colour from showing, so it is
			// cleared before system bar backgrounds are enabled.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(color);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			ViewGroup decorView = (ViewGroup) window.getDecorView();
			View statusBarView = decorView.findViewWithTag(STATUS_BAR_VIEW_TAG);
			if (statusBarView == null) {
				statusBarView = new View(activity);
				statusBarView.setTag(STATUS_BAR_VIEW_TAG);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
				params.gravity = android.view.Gravity.TOP;
				decorView.addView(statusBarView, params);
				// 内容让出状态栏的高度
				ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
				// Only the first content child is told to fit system windows, which pads the
				// layout below the bar; an empty content view is skipped.
				if (content != null && content.getChildCount() > 0) {
					content.getChildAt(0).setFitsSystemWindows(true);
				}
			}
			statusBarView.setBackgroundColor(color);
		}
	}

	// 状态栏高度（像素）
	private int getStatusBarHeight() {
		// Reads the platform status_bar_height dimension; without it, 25dp is used, e.g. 75px at
		// density 3.
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			return activity.getResources().getDimensionPixelSize(resId);
		}
		return (int) (25 * activity.getResources().getDisplayMetrics().density);
	}
}
