/*
 * Stand-in for the QQ open SDK's com.tencent.tauth.Tencent (not on Maven Central): sharing to a QQ
 * friend with no QQ app behind it. shareToQQ() checks that there is a title (QQ requires one),
 * keeps the parameters (read by tests in this package) and answers the listener on the main
 * looper.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.connect.share.QQShare;

import org.json.JSONObject;

public class Tencent {
	/** The last share of the app, read by tests in this package. */
	static Bundle lastShareParams;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, final Bundle params, final IUiListener listener) {
		final boolean hasTitle = !TextUtils.isEmpty(params.getString(QQShare.SHARE_TO_QQ_TITLE));
		if (hasTitle) {
			lastShareParams = new Bundle(params);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (hasTitle) {
					listener.onComplete(new JSONObject());
				} else {
					listener.onError(new UiError("title不能为空"));
				}
			}
		});
	}
}
