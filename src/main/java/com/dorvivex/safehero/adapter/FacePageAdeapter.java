/*
 * Pages through views built by the caller: each page adds the prebuilt View at its index to the
 * pager and removes it again when the pager drops it, and the View itself serves as the page key.
 */
package com.dorvivex.safehero.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 表情翻页：每页是一个表情格子(GridView)
 */
public class FacePageAdeapter extends PagerAdapter {
	private List<View> lists;

	public FacePageAdeapter(List<View> lists) {
		this.lists = lists;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = lists.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
