/*
 * Holds one lazily created, process-wide instance with the image-save and download directories,
 * which start as the Constants paths; a setter changes them for every caller.
 */
package com.dorvivex.safehero;

import android.content.Context;

public class GlobalConfigs {

	private Context mContext;
	private static GlobalConfigs appConfig;
	private String save_image_path = Constants.DEFAULT_SAVE_IMAGE_DIR;
	private String save_download_save_file_path = Constants.DEFAULT_DOWNLOAD_DIR;

	/**
	 * Only the first call stores its context; later calls return the existing instance and ignore
	 * their argument.
	 */
	public static GlobalConfigs getAppConfig(Context context) {

		if (appConfig == null) {
			appConfig = new GlobalConfigs();
			appConfig.mContext = context;
		}
		return appConfig;
	}

	public String getSave_image_path() {
		return save_image_path;
	}

	public void setSave_image_path(String save_image_path) {
		this.save_image_path = save_image_path;
	}

	public String getSave_download_save_file_path() {
		return save_download_save_file_path;
	}

	public void setSave_download_save_file_path(String save_download_save_file_path) {
		this.save_download_save_file_path = save_download_save_file_path;
	}

}
