/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.Platform (not on Maven Central): a sharing
 * service with no network behind it. share() answers the listener on the main looper: onComplete,
 * or onError when the app has not given the platform's keys through ShareSDK.setPlatformDevInfo().
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
	public static final int ACTION_SHARE = 9;

	private PlatformActionListener listener;

	/** The stand-in reaches no app or server, so it needs nothing from the context. */
	protected Platform(Context context) {
	}

	public abstract String getName();

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(final ShareParams params) {
		final HashMap<String, Object> devInfo = ShareSDK.devInfo(getName());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (devInfo == null) {
					listener.onError(Platform.this, ACTION_SHARE, new IllegalStateException(getName() + " is not configured"));
				} else {
					listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				}
			}
		});
	}

	/** What is shared; kept as key and value. */
	public static class ShareParams {
		final HashMap<String, Object> params = new HashMap<String, Object>();

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			params.put("titleUrl", titleUrl);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public void setSite(String site) {
			params.put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			params.put("siteUrl", siteUrl);
		}
	}
}
