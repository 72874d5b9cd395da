/*
 * Shares a title, text and link to Sina Weibo or QZone through ShareSDK and reports the outcome as
 * a toast. The constructor initialises the SDK and registers the app keys for both platforms, so
 * an instance must be built before showShare is called. This object is also the listener for every
 * share it starts, and each of the three callbacks passes its tip to showTip.
 */
package com.dorvivex.safehero.shareSDK;

import android.app.Activity;
import android.widget.Toast;

import com.dorvivex.safehero.Constants;
import com.seltador.etshx2.R;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

/**
 * 通过ShareSDK分享到QQ空间、新浪微博
 */
public class ShareSDKutil implements PlatformActionListener {
	private Activity activity;

	public ShareSDKutil(Activity activity) {
		this.activity = activity;
		// The SDK is initialised before the platform keys are registered, and both happen once for
		// each instance.
		ShareSDK.initSDK(activity);
		// 新浪微博
		HashMap<String, Object> weibo = new HashMap<String, Object>();
		weibo.put("AppKey", Constants.APP_KEY);
		weibo.put("RedirectUrl", Constants.REDIRECT_URL);
		ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, weibo);
		// QQ空间
		HashMap<String, Object> qzone = new HashMap<String, Object>();
		qzone.put("AppId", Constants.APP_ID);
		ShareSDK.setPlatformDevInfo(QZone.NAME, qzone);
	}

	/**
	 * 分享到指定平台
	 * @param platformName SinaWeibo.NAME 或 QZone.NAME
	 */
	public void showShare(String platformName, String text, String title, String url) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setTitleUrl(url);
		if (SinaWeibo.NAME.equals(platformName)) {
			// 微博没有链接字段，链接放在内容后面
			sp.setText(text + " " + url);
		} else {
			sp.setText(text);
		}
		sp.setSite(activity.getString(R.string.app_name));
		sp.setSiteUrl(url);
		Platform platform = ShareSDK.getPlatform(activity, platformName);
		// The same listener object receives the result for whichever platform was used, so the
		// callbacks do not tell the platforms apart.
		platform.setPlatformActionListener(this);
		platform.share(sp);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		showTip("分享成功");
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// The failure is printed to the log, and the user only sees a generic tip.
		t.printStackTrace();
		showTip("分享失败");
	}

	@Override
	public void onCancel(Platform platform, int action) {
		showTip("取消分享");
	}

	/** 回调可能不在主线程，提示放到主线程显示 */
	private void showTip(final String tip) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
