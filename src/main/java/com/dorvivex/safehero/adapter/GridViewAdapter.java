/*
 * Fills square grid cells with images whose URLs are the list's strings. The scrolling flag is set
 * only in the constructor, so switching from cache-only to full loading takes a new adapter built
 * with false.
 */
package com.dorvivex.safehero.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.view.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

/**
 * 成长互动列表中一条动态的缩略图格子。
 * 列表滑动时只显示内存中已有的图片，不发起下载；停下后列表刷新，再加载图片。
 */
public class GridViewAdapter extends AbstractListAdapter {
	private SafeHeroApplication mApplication;
	private ImageLoader imageLoader;
	// 每格的边长(px)
	private int itemWidth;
	// 所在列表是否正在滑动
	private boolean isScrolling;

	public GridViewAdapter(Context context, List<String> list, int itemWidth, boolean isScrolling) {
		super(context, list, itemWidth);
		this.itemWidth = itemWidth;
		this.isScrolling = isScrolling;
		this.mApplication = SafeHeroApplication.getInstance();
		this.imageLoader = ImageLoader.getInstance();
		// The shared ImageLoader has to be initialised before displayImage or getMemoryCache is
		// used.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_grid, parent, false);
			// The square size is set once, when the view is first inflated, and recycled views
			// keep it.
			convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
		}
		ImageView item_img = ViewHolder.get(convertView, R.id.item_img);
		String url = list.get(position).toString();
		if (isScrolling) {
			// Cancelling first stops a download started for this recycled ImageView from landing
			// on it later with an old image.
			imageLoader.cancelDisplayTask(item_img);
			// Any cached size of this URL will do; the first one found is shown.
			List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(url, imageLoader.getMemoryCache());
			if (!cached.isEmpty()) {
				item_img.setImageBitmap(cached.get(0));
			} else {
				item_img.setImageResource(R.drawable.img_default);
			}
		} else {
			imageLoader.displayImage(url, item_img, mApplication.getOptions(),
					mApplication.getAnimateFirstDisplayListener());
		}
		return convertView;
	}

}
