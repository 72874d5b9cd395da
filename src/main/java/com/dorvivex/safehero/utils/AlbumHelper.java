/*
 * Reads every external-storage image from the MediaStore and groups it by folder (bucket),
 * attaching a thumbnail path where one is known. One shared instance caches the result, so init
 * must supply a ContentResolver before getImagesBucketList is first called. A build first loads
 * the image-id-to-thumbnail map, then walks images newest first, creating a bucket the first time
 * its id appears. Later calls return the cached buckets unless a refresh is asked for or init
 * gives a different resolver.
 */
package com.dorvivex.safehero.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;
import android.text.TextUtils;

import com.dorvivex.safehero.data.ImageBucket;
import com.dorvivex.safehero.data.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 从手机媒体库读取图片，按所在文件夹(bucket)分组
 */
public class AlbumHelper {
	/**
	 * Created on the first getHelper call, and then the same instance is returned for the rest of
	 * the process.
	 */
	private static AlbumHelper instance;
	private ContentResolver cr;
	// 缩略图：图片id -> 缩略图路径
	private HashMap<String, String> thumbnailList = new HashMap<String, String>();
	// 文件夹：bucket id -> 文件夹
	private LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
	// 是否已读取过
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	/**
	 * 初始化，传入ApplicationContext
	 */
	public void init(Context context) {
		ContentResolver resolver = context.getContentResolver();
		// A reference comparison: the same resolver keeps the cache, while a different one marks
		// it stale without clearing it yet.
		if (resolver != cr) {
			// 换了媒体库来源，已读取的列表作废
			cr = resolver;
			hasBuildImagesBucketList = false;
		}
	}

	/**
	 * 读取缩略图
	 */
	private void getThumbnail() {
		thumbnailList.clear();
		String[] projection = { Thumbnails.IMAGE_ID, Thumbnails.DATA };
		Cursor cur = cr.query(Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
		// With no cursor the map stays empty, so every image ends up with a null thumbnailPath.
		if (cur == null) {
			return;
		}
		try {
			int imageIdColumn = cur.getColumnIndex(Thumbnails.IMAGE_ID);
			int dataColumn = cur.getColumnIndex(Thumbnails.DATA);
			while (cur.moveToNext()) {
				String imageId = cur.getString(imageIdColumn);
				String path = cur.getString(dataColumn);
				if (imageId != null && !TextUtils.isEmpty(path)) {
					thumbnailList.put(imageId, path);
				}
			}
		} finally {
			cur.close();
		}
	}

	/**
	 * 读取所有图片并按文件夹分组，最新的图片在前
	 */
	private void buildImagesBucketList() {
		getThumbnail();
		bucketList.clear();
		String[] columns = { Media._ID, Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME, Media.DATA };
		// Rows arrive newest first, and the LinkedHashMap keeps buckets in first-seen order. So
		// the bucket holding the most recently modified image comes first, and each bucket lists
		// its images newest first.
		Cursor cur = cr.query(Media.EXTERNAL_CONTENT_URI, columns, null, null, Media.DATE_MODIFIED + " DESC");
		if (cur != null) {
			try {
				int idColumn = cur.getColumnIndex(Media._ID);
				int bucketIdColumn = cur.getColumnIndex(Media.BUCKET_ID);
				int bucketNameColumn = cur.getColumnIndex(Media.BUCKET_DISPLAY_NAME);
				int dataColumn = cur.getColumnIndex(Media.DATA);
				while (cur.moveToNext()) {
					String path = cur.getString(dataColumn);
					if (TextUtils.isEmpty(path)) {
						continue;
					}
					String id = cur.getString(idColumn);
					String bucketId = cur.getString(bucketIdColumn);
					String bucketName = cur.getString(bucketNameColumn);

					// A null bucket id is a valid LinkedHashMap key, so rows without one are
					// gathered into a single bucket.
					ImageBucket bucket = bucketList.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucket.bucketName = bucketName;
						// ArrayList：列表要作为Serializable传给ImageGridActivity
						bucket.imageList = new ArrayList<ImageItem>();
						bucketList.put(bucketId, bucket);
					}
					ImageItem item = new ImageItem();
					item.imageId = id;
					item.imagePath = path;
					// Null when the image has no entry in the thumbnail table.
					item.thumbnailPath = thumbnailList.get(id);
					bucket.imageList.add(item);
					bucket.count++;
				}
			} finally {
				cur.close();
			}
		}
		// This is set even when the image query returned no cursor, so an empty result is cached
		// until refresh is true or init supplies another resolver.
		hasBuildImagesBucketList = true;
	}

	/**
	 * 取得图片文件夹列表
	 * @param refresh 为true时重新读取媒体库
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		// A new list is returned each time, but the ImageBucket objects are the cached ones,
		// shared with the next caller.
		return new ArrayList<ImageBucket>(bucketList.values());
	}
}
