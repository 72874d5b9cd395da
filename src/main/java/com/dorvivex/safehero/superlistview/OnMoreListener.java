package com.dorvivex.safehero.superlistview;

/**
 * 列表滚动到接近底部时请求加载更多。
 */
public interface OnMoreListener {
	/**
	 * @param numberOfItems 列表当前的总项数
	 * @param numberBeforeMore 距底部还剩几项时触发（setupMoreListener 传入的值）
	 * @param currentItemPos 当前可见的最后一项的位置
	 */
	void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos);
}
