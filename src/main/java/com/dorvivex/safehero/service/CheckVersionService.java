/*
 * Started service that asks the server for the latest release and, when the server's version code
 * is higher than the installed one, stores the new code and APK URL on the application object. It
 * then posts a notification whose tap starts DownloadService with that URL. The request runs
 * asynchronously through ApiClient, so onStartCommand returns at once. The service stops itself
 * from the response handler's onFinish, after success or failure alike.
 */
package com.dorvivex.safehero.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.dorvivex.safehero.DownloadService;
import com.dorvivex.safehero.SafeHeroApplication;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionService extends Service {


	/**
	 * The action is the class's fully qualified name; newCheckVersionService sets it on the
	 * intent, though onStartCommand does not check it.
	 */
	public static String ACTION_CHECKVERSION_SERVICE = CheckVersionService.class
			.getName();

	/**
	 * Used both as the PendingIntent request code and as the notification id, so a later update
	 * notification replaces the earlier one instead of adding a second.
	 */
	public static int UPDATE_ID = 0X15;

	public static Intent newCheckVersionService() {
		Intent intent = new Intent(SafeHeroApplication.getInstance(),
				CheckVersionService.class);
		intent.setAction(ACTION_CHECKVERSION_SERVICE);
		return intent;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ApiClient apiClient = new ApiClient();
		apiClient.getNewVersion(new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// Only a response with success true is examined; otherwise nothing is shown.
					if (response.getBoolean("success")) {
						JSONObject latest = response.getJSONObject("obj");

						PackageManager manager = getPackageManager();
						PackageInfo info = null;

						info = manager.getPackageInfo(getPackageName(), 0);
						int localCode = info.versionCode;

						// The server sends vcode as a string that is parsed and compared to the
						// installed versionCode, e.g. server "12" against local 11 posts a
						// notification, while 11 or lower does nothing.
						int vCode = Integer.parseInt(latest.getString("vcode"));
						if (vCode > localCode) {
							SafeHeroApplication.getInstance().setvCode(vCode);
							SafeHeroApplication.getInstance().setApkUrl(
									latest.getString("vurl"));
							
							Intent downloadIntent = new Intent(CheckVersionService.this,
									DownloadService.class);
							downloadIntent.putExtra("apkUrl", latest.getString("vurl"));
							// FLAG_ONE_SHOT lets the pending intent fire only once, and
							// FLAG_IMMUTABLE keeps its apkUrl extra from being changed by the
							// sender.
							PendingIntent pendingIntent = PendingIntent
									.getService(CheckVersionService.this, UPDATE_ID,
											downloadIntent,
											PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
							notifyMessage(CheckVersionService.this,
									latest.getString("vdesc"),  UPDATE_ID,
									pendingIntent, false);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}

			// stopSelf with this startId stops the service only if no newer start request has
			// arrived since, so an overlapping check is not cut short.
			@Override
			public void onFinish() {
				stopSelf(startId);// 检查完成或失败后停止服务
			}
		});

		// If the process is killed mid-check, the system does not restart the service; a new check
		// needs a fresh start.
		return START_NOT_STICKY;
	}

	

	public void notifyMessage(Context ctx, String content,
			int notifiId, PendingIntent pendingIntent,boolean cancel) {

		// Builds an auto-cancelling notification with the app's own icon, fixed title and ticker
		// text, and the server's version description as its content.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				ctx).setSmallIcon(ctx.getApplicationInfo().icon)
				.setWhen(System.currentTimeMillis()).setAutoCancel(true);
		mBuilder.setTicker("守护星有新版本发布，请更新版本");
		mBuilder.setContentText(content);
		mBuilder.setContentTitle("守护星新版本发布,点击下载");

		// Without a pending intent the notification does nothing when tapped.
		if (pendingIntent != null) {
			mBuilder.setContentIntent(pendingIntent);
		}
        Notification notification = mBuilder.build();
        NotificationManager notificationManager = (NotificationManager)ctx. getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notifiId, notification);

        // With cancel true the notification is posted and removed straight after; the version
        // check passes false.
        if (cancel) {
            notificationManager.cancel(notifiId);
        }
	}
}
