/*
 * A ViewPager that never intercepts or consumes touches, so swipes reach the current page and
 * pages change only through setCurrentItem.
 */
package com.dorvivex.safehero.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能用手指滑动翻页的 ViewPager：页面只由底部按钮通过 setCurrentItem 切换，
 * 触摸事件全部交给当前页（例如地图页的拖动）。
 */
public class CustomerViewPager extends ViewPager {

	public CustomerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false here and in onTouchEvent leaves every gesture to the child page.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
