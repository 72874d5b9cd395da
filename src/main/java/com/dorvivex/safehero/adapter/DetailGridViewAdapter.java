package com.dorvivex.safehero.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.view.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * 动态详情页的图片格子，每格显示一张图片(完整地址)
 */
public class DetailGridViewAdapter extends AbstractListAdapter {
	private SafeHeroApplication mApplication;
	private ImageLoader imageLoader;
	// 每格的边长(px)
	private int itemWidth;

	public DetailGridViewAdapter(Context context, ArrayList<String> list, int itemWidth) {
		super(context, list, itemWidth);
		this.itemWidth = itemWidth;
		this.mApplication = SafeHeroApplication.getInstance();
		this.imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_grid, parent, false);
			convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
		}
		ImageView item_img = ViewHolder.get(convertView, R.id.item_img);
		imageLoader.displayImage(list.get(position).toString(), item_img, mApplication.getOptions(),
				mApplication.getAnimateFirstDisplayListener());
		return convertView;
	}

}
