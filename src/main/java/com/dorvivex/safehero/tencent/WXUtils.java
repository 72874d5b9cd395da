/*
 * Shares a link as a webpage message to a WeChat chat or to the WeChat moments timeline. The
 * constructor creates and registers the API with the app id, and both public methods go through
 * share, differing only in the scene value. Share checks that WeChat is installed, builds the
 * message with an optional 100×100 app-logo thumbnail, and sends it, showing a toast when nothing
 * is sent.
 */
package com.dorvivex.safehero.tencent;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.dorvivex.safehero.Constants;
import com.seltador.etshx2.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享：把标题、内容和链接作为网页分享给微信好友或朋友圈
 */
public class WXUtils {
	/** 缩略图边长(像素)，微信要求缩略图不超过32K */
	private static final int THUMB_SIZE = 100;

	private Activity activity;
	private IWXAPI api;

	public WXUtils(Activity activity) {
		this.activity = activity;
		api = WXAPIFactory.createWXAPI(activity, Constants.WX_APP_ID, true);
		api.registerApp(Constants.WX_APP_ID);
	}

	/** 分享给微信好友 */
	public void ShareToWX(String text, String title, String url) {
		share(text, title, url, SendMessageToWX.Req.WXSceneSession);
	}

	/** 分享到微信朋友圈 */
	public void ShareToWXtimeline(String text, String title, String url) {
		share(text, title, url, SendMessageToWX.Req.WXSceneTimeline);
	}

	private void share(String text, String title, String url, int scene) {
		// Without WeChat installed, no message is built and the user only sees a tip.
		if (!api.isWXAppInstalled()) {
			Toast.makeText(activity, "您还没有安装微信", Toast.LENGTH_SHORT).show();
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = text;
		Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.logo_shx);
		// If the logo cannot be decoded, the message is sent without a thumbnail rather than
		// failing.
		if (icon != null) {
			msg.setThumbImage(Bitmap.createScaledBitmap(icon, THUMB_SIZE, THUMB_SIZE, true));
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds makes the transaction tag differ between shares started
		// in different milliseconds.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		// Only a false return from sendReq shows a failure toast; this method shows no success
		// message.
		if (!api.sendReq(req)) {
			Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
		}
	}
}
