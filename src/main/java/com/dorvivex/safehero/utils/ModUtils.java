/*
 * Launches the platform crop activity for a picture and asks it to write a square PNG to a file
 * path instead of returning bitmap data. The result comes back to the calling activity's
 * onActivityResult under request code 3.
 */
package com.dorvivex.safehero.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 头像裁剪
 */
public class ModUtils {

	/**
	 * 裁剪结果的请求码，调用处在onActivityResult的case 3读取outPath
	 */
	private static final int REQUEST_CROP = 3;

	/**
	 * 启动系统裁剪，把图片裁成正方形写入outPath
	 * 
	 * @param uri 原图
	 * @param outPath 裁剪后的图片路径
	 */
	public static void startPhotoZoom(Activity activity, Uri uri, String outPath) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 宽高比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪图片宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("scale", true);
		// The cropped image is written to outPath, and return-data false keeps it out of the
		// result Intent, so callers read the file rather than the Intent extras.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outPath)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("return-data", false);
		activity.startActivityForResult(intent, REQUEST_CROP);
	}
}
