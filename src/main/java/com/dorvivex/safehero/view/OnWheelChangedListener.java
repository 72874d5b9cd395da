package com.dorvivex.safehero.view;

/**
 * 滚轮当前项改变的监听器
 */
public interface OnWheelChangedListener {
	/**
	 * 当滚轮当前项改变时调用
	 * @param wheel the wheel view whose state has changed
	 * @param oldValue the old value of current item
	 * @param newValue the new value of current item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
