/*
 * Shares a title, summary and link to a QQ friend through the Tencent SDK, using the app name as
 * the source label. The constructor creates the Tencent instance from the application context.
 * ShareToQQ builds a default-type share Bundle and hands it over with one shared listener. That
 * listener turns success, failure or cancel into a toast on the activity.
 */
package com.dorvivex.safehero.tencent;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.dorvivex.safehero.Constants;
import com.seltador.etshx2.R;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * QQ分享：把标题、内容和链接作为图文消息分享给QQ好友
 */
public class TencentUtils {
	private Activity activity;
	private Tencent mTencent;

	public TencentUtils(Activity activity) {
		this.activity = activity;
		// The application context is passed in, while the activity is kept separately for
		// launching the share and for the toasts.
		mTencent = Tencent.createInstance(Constants.APP_ID, activity.getApplicationContext());
	}

	/** 分享给QQ好友 */
	public void ShareToQQ(String text, String title, String url) {
		Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, text);
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, activity.getString(R.string.app_name));
		// Every call reuses the same listener instance, so results from separate shares cannot be
		// told apart.
		mTencent.shareToQQ(activity, params, shareListener);
	}

	private IUiListener shareListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(UiError e) {
			// The toast includes the SDK's error message after the generic failure text.
			Toast.makeText(activity, "分享失败：" + e.errorMessage, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(activity, "取消分享", Toast.LENGTH_SHORT).show();
		}
	};
}
