/*
 * Downloads one installer file, named by the "apkUrl" extra, into the public Downloads directory
 * and reports progress in a single notification. onStartCommand ignores requests while a download
 * runs. download builds the full URL, the target file and the notification, then hands the request
 * to an AsyncHttpClient file handler. That handler's callbacks update the shared mBuilder, and
 * finishNotify writes the final state, clears the busy flag and stops the service.
 */
package com.dorvivex.safehero;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import org.apache.http.Header;

import java.io.File;

/**
 * 下载新版本安装包：下载extra "apkUrl"指向的文件到设备的下载目录，在通知栏显示进度。
 * 服务器返回的相对地址按Constants.BASE_SERVICE_URL补全。
 */
public class DownloadService extends Service {

	/**
	 * One id for every notify call, so the progress updates and the final state all replace the
	 * same notification.
	 */
	private static final int DOWNLOAD_NOTIFY_ID = 0x16;
	private static final String DEFAULT_FILE_NAME = "safehero.apk";

	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mBuilder;
	/** 正在下载时不再重复下载 */
	private boolean isDownloading = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String apkUrl = intent == null ? null : intent.getStringExtra("apkUrl");
		// With no usable URL the service stops itself, unless a download is running, which would
		// otherwise be cut off before finishNotify.
		if (apkUrl == null || "".equals(apkUrl)) {
			if (!isDownloading) {
				stopSelf();
			}
			return START_NOT_STICKY;
		}
		if (!isDownloading) {
			download(apkUrl);
		}
		return START_NOT_STICKY;
	}

	private void download(String apkUrl) {
		// Absolute http or https URLs are used as given; anything else is appended to
		// BASE_SERVICE_URL, so "apk/x.apk" becomes BASE_SERVICE_URL + "apk/x.apk".
		String url = apkUrl.startsWith("http://") || apkUrl.startsWith("https://") ? apkUrl
				: Constants.BASE_SERVICE_URL + apkUrl;
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		final File apkFile = new File(dir, getFileName(url));

		// Set before the request starts, so a second start command during the download is ignored.
		isDownloading = true;
		mBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setTicker("守护星新版本开始下载")
				.setContentTitle("守护星新版本下载中")
				.setContentText("0%")
				.setProgress(100, 0, false)
				.setOngoing(true)
				.setWhen(System.currentTimeMillis());
		mNotificationManager.notify(DOWNLOAD_NOTIFY_ID, mBuilder.build());

		asyncHttpClient.get(url, new FileAsyncHttpResponseHandler(apkFile) {
			private int lastPercent = 0;

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (totalSize <= 0) {
					return;
				}
				// Long arithmetic keeps bytesWritten * 100 from overflowing int once more than
				// about 21 MB has arrived; 5,000,000 of 20,000,000 bytes gives 25.
				int percent = (int) (bytesWritten * 100L / totalSize);
				// A notification is posted only when the whole percent goes up, at most about 100
				// times per download, not once per chunk.
				if (percent > lastPercent) {
					lastPercent = percent;
					mBuilder.setProgress(100, percent, false).setContentText(percent + "%");
					mNotificationManager.notify(DOWNLOAD_NOTIFY_ID, mBuilder.build());
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				finishNotify("守护星新版本下载完成", "已保存到" + file.getAbsolutePath());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				// Removes the partly written file so a failed download leaves nothing behind in
				// Downloads.
				apkFile.delete();
				finishNotify("守护星新版本下载失败", "请检查网络后重试");
			}
		});
	}

	private void finishNotify(String title, String content) {
		mBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContentTitle(title)
				.setContentText(content)
				.setProgress(0, 0, false)
				.setOngoing(false)
				.setAutoCancel(true);
		mNotificationManager.notify(DOWNLOAD_NOTIFY_ID, mBuilder.build());
		// Clearing the flag lets a later start command begin a new download.
		isDownloading = false;
		stopSelf();
	}

	/**
	 * 地址中最后一段作为文件名
	 */
	private static String getFileName(String url) {
		String path = url;
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		return "".equals(name) ? DEFAULT_FILE_NAME : name;
	}
}
