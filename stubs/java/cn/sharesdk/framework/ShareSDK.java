/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (not on Maven Central): keeps the
 * platforms' keys the app gives and hands out one Platform object per platform name.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

public class ShareSDK {
	private static Context appContext;
	private static final HashMap<String, HashMap<String, Object>> devInfos = new HashMap<String, HashMap<String, Object>>();
	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	public static void initSDK(Context context) {
		appContext = context.getApplicationContext();
	}

	public static void setPlatformDevInfo(String platform, HashMap<String, Object> devInfo) {
		devInfos.put(platform, new HashMap<String, Object>(devInfo));
	}

	static HashMap<String, Object> devInfo(String platform) {
		return devInfos.get(platform);
	}

	/** The platform of that name (SinaWeibo.NAME, QZone.NAME), or null for an unknown name. */
	public static Platform getPlatform(Context context, String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			Context ctx = appContext != null ? appContext : context.getApplicationContext();
			if (SinaWeibo.NAME.equals(name)) {
				platform = new SinaWeibo(ctx);
			} else if (QZone.NAME.equals(name)) {
				platform = new QZone(ctx);
			} else {
				return null;
			}
			platforms.put(name, platform);
		}
		return platform;
	}
}
