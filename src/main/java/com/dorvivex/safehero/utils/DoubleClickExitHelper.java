/*
 * Tracks back presses. The first press sets a flag, shows a hint and schedules the flag's reset 2
 * seconds later on the main looper. A second press while the flag is set cancels the reset and
 * asks SafeHeroApplication to finish its activities.
 */
package com.dorvivex.safehero.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.dorvivex.safehero.SafeHeroApplication;

/**
 * 双击返回键退出程序：第一次按下提示，2秒内再按一次关闭所有页面。
 */
public class DoubleClickExitHelper {

	private static final long EXIT_INTERVAL = 2000;

	private boolean isOnKeyBacking = false;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Runnable onBackTimeRunnable = new Runnable() {
		@Override
		public void run() {
			isOnKeyBacking = false;
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		if (isOnKeyBacking) {
			// The pending reset is removed so it cannot run after the exit path.
			mHandler.removeCallbacks(onBackTimeRunnable);
			isOnKeyBacking = false;
			// 退出程序
			SafeHeroApplication.getInstance().finishActivities();
		} else {
			isOnKeyBacking = true;
			T.showShort("再按一次退出程序");
			mHandler.postDelayed(onBackTimeRunnable, EXIT_INTERVAL);
		}
		// Every back press is consumed; other keys return false so the caller handles them.
		return true;
	}
}
