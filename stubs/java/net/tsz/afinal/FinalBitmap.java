/*
 * Stand-in for afinal's net.tsz.afinal.FinalBitmap (afinal is not on Maven Central): image loading
 * handed on to Universal Image Loader, cached in memory and on disk; clearCache(url) drops that
 * URL from both caches so the next display fetches it again.
 */
package net.tsz.afinal;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

public class FinalBitmap {
	private final ImageLoader imageLoader = ImageLoader.getInstance();
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();

	private FinalBitmap(Context context) {
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	/** Loads the image at uri into the view (an ImageView). */
	public void display(View imageView, String uri) {
		if (imageView instanceof ImageView) {
			imageLoader.displayImage(uri, (ImageView) imageView, options);
		}
	}

	public void clearCache(String uri) {
		MemoryCacheUtils.removeFromCache(uri, imageLoader.getMemoryCache());
		DiskCacheUtils.removeFromCache(uri, imageLoader.getDiskCache());
	}
}
