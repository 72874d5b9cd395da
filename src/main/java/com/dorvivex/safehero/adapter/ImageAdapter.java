/*
 * Feeds a gallery of image cells, using each list element's toString() as the image URI and
 * loading it into item_img with the application's shared display options. A holder cached in the
 * view tag spares recycled cells repeated findViewById calls. A loading listener made on each bind
 * drives that cell's progress bar and fades a URI in only on its first successful display.
 */
package com.dorvivex.safehero.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("InflateParams")
public class ImageAdapter extends AbstractListAdapter {

	private SafeHeroApplication mApplication;
	private ImageLoader imageLoader;

	/**
	 * Each adapter built calls init on the shared loader with a default configuration for the
	 * context.
	 */
	public ImageAdapter(Context context, List list , int width) {
		super(context, list, width);
		this.mApplication = SafeHeroApplication.getInstance();
		this.imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		
		if (convertView == null) {
			// Inflating without a parent drops the root's own layout params, so FILL_PARENT
			// gallery params are set here instead.
			convertView = mInflater.inflate(R.layout.item_grid_p, null);
			Gallery.LayoutParams param = new Gallery.LayoutParams(
					Gallery.LayoutParams.FILL_PARENT,
					Gallery.LayoutParams.FILL_PARENT);
			convertView.setLayoutParams(param);
			
			holder = new ViewHolder();
			holder.item_img = (ImageView) convertView.findViewById(R.id.item_img);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.loading);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A new listener is made for every bind; displayedImages is shared by all of them, so an
		// image fades in only the first time it is shown.
		imageLoader.displayImage(list.get(position).toString(), holder.item_img, mApplication.getOptions(),
				new AnimateFirstDisplayListener(holder.progress));
		
		return convertView;
	}

	private static class ViewHolder {
		ImageView item_img;
		ProgressBar progress;
	}

	/**
	 * Shows the row's progress bar while loading and hides it once a bitmap arrives or the load
	 * fails or is cancelled.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * The list is static, so the record of faded-in URIs is shared by every adapter in the
		 * process. Entries are only added, never removed, and access goes through a synchronized
		 * wrapper.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());
		ProgressBar mProgressBar;

		public AnimateFirstDisplayListener(ProgressBar mProgressBar) {
			this.mProgressBar = mProgressBar;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			mProgressBar.setVisibility(ProgressBar.VISIBLE);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// On completion the progress bar is only hidden when a bitmap is delivered.
			if (loadedImage != null) {
				mProgressBar.setVisibility(ProgressBar.GONE);
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The fade lasts 500 ms.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			mProgressBar.setVisibility(ProgressBar.GONE);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			mProgressBar.setVisibility(ProgressBar.GONE);
		}
	}
}
