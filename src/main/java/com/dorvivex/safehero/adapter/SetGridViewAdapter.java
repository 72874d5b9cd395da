/*
 * Shows each string of the list as a grid cell with that text and the icon getObjectIconIcon
 * returns for the same text, so the displayed name is also the icon key.
 */
package com.dorvivex.safehero.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.view.ViewHolder;

import java.util.List;

/**
 * 设置页的九宫格：每格一个图标和名称，图标按名称从getObjectIconIcon取得
 */
public class SetGridViewAdapter extends AbstractListAdapter {
	private SafeHeroApplication mApplication = SafeHeroApplication.getInstance();
	// 每格的边长(px)
	private int itemWidth;

	public SetGridViewAdapter(Context context, List<String> list, int itemWidth) {
		super(context, list, itemWidth);
		this.itemWidth = itemWidth;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Width comes from the grid column, so the cell is square only if the caller passes
			// the column width as itemWidth.
			convertView = mInflater.inflate(R.layout.item_set_grid, parent, false);
			// 方格：高度等于宽度
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemWidth));
		}
		ImageView item_img_set = ViewHolder.get(convertView, R.id.item_img_set);
		TextView item_tag = ViewHolder.get(convertView, R.id.item_tag);
		String title = list.get(position).toString();
		item_tag.setText(title);
		item_img_set.setImageResource(mApplication.getObjectIconIcon(title));
		return convertView;
	}

}
