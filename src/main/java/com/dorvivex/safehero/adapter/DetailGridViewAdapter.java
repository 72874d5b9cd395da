/*
 * Reuses GridViewAdapter's square image cells with scrolling fixed off, so each cell loads its
 * image through ImageLoader at once.
 */
package com.dorvivex.safehero.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * 动态详情页的图片格子，每格显示一张图片(完整地址)。
 * 与成长互动列表的格子相同，只是详情页不滑动，图片总是直接加载。
 */
public class DetailGridViewAdapter extends GridViewAdapter {

	public DetailGridViewAdapter(Context context, ArrayList<String> list, int itemWidth) {
		super(context, list, itemWidth, false);
	}

}
