/*
 * Base for the list adapters here: it keeps the caller's list and an inflater made from the given
 * context, and answers count, item and id from that list, so subclasses only write getView.
 */
package com.dorvivex.safehero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：数据放在list中，子类只需实现getView。
 */
public abstract class AbstractListAdapter extends BaseAdapter {

	protected Context context;
	protected List list;
	protected LayoutInflater mInflater;

	/**
	 * @param width 列表项宽度，子类自行使用，不需要时为0
	 */
	public AbstractListAdapter(Context ctx, List list, int width) {
		this.context = ctx;
		this.list = list;
		this.mInflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		// A null list reads as an empty one.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
