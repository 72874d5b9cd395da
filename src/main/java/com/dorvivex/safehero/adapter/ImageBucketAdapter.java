/*
 * Each row reads one ImageBucket cast from the base class's raw list, so the list must hold only
 * ImageBucket objects. The cover goes through the shared ImageLoader with the application's
 * display options, and buckets with no images show the default picture.
 */
package com.dorvivex.safehero.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.data.ImageBucket;
import com.dorvivex.safehero.data.ImageItem;
import com.dorvivex.safehero.view.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.List;

/**
 * 手机中含图片的文件夹：封面(文件夹里第一张图)、名称和图片数
 */
public class ImageBucketAdapter extends AbstractListAdapter {
	private SafeHeroApplication mApplication;
	private ImageLoader imageLoader;

	public ImageBucketAdapter(Activity act, List<ImageBucket> list) {
		super(act, list, 0);
		this.mApplication = SafeHeroApplication.getInstance();
		this.imageLoader = ImageLoader.getInstance();
		// Initialises the shared ImageLoader before any row calls displayImage.
		imageLoader.init(ImageLoaderConfiguration.createDefault(act));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_image_bucket, parent, false);
		}
		ImageView image = ViewHolder.get(convertView, R.id.image);
		TextView name = ViewHolder.get(convertView, R.id.name);
		TextView count = ViewHolder.get(convertView, R.id.count);

		ImageBucket item = (ImageBucket) list.get(position);
		name.setText(item.bucketName);
		count.setText(item.count + "张");
		if (item.imageList != null && item.imageList.size() > 0) {
			ImageItem cover = item.imageList.get(0);
			// 缩略图不存在时用原图
			String path = TextUtils.isEmpty(cover.thumbnailPath) || !new File(cover.thumbnailPath).exists()
					? cover.imagePath : cover.thumbnailPath;
			imageLoader.displayImage("file://" + path, image, mApplication.getOptions());
		} else {
			// Setting the default here also clears a cover left on a recycled row.
			image.setImageResource(R.drawable.img_default);
		}
		return convertView;
	}

}
