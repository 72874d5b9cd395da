package com.dorvivex.safehero.view;

/**
 * 滚轮滚动监听
 */
public interface OnWheelScrollListener {
	/**
	 * 滚动开始调用
	 * @param wheel the wheel view
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * 滚动结束调用
	 * @param wheel the wheel view
	 */
	void onScrollingFinished(WheelView wheel);
}
