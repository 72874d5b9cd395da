/*
 * Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface (not on Maven Central): a push
 * service that has no server. It keeps its state here (started or stopped, the alias and tags
 * set) and answers setAliasAndTags() with code 0 on the main looper. Messages are delivered as
 * JPush does it, by a broadcast with the action and extras below, sent by whoever plays the
 * push server (the tests).
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	/** What the service holds; the tests read it by reflection. */
	static boolean stopped;
	static String alias;
	static Set<String> tags = Collections.emptySet();

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context ctx) {
	}

	public static void stopPush(Context ctx) {
		stopped = true;
	}

	public static void resumePush(Context ctx) {
		stopped = false;
	}

	public static boolean isPushStopped(Context ctx) {
		return stopped;
	}

	public static void setAliasAndTags(Context ctx, final String newAlias, final Set<String> newTags, final TagAliasCallback callback) {
		alias = newAlias;
		tags = newTags == null ? Collections.<String>emptySet() : Collections.unmodifiableSet(new LinkedHashSet<String>(newTags));
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, newAlias, newTags);
				}
			});
		}
	}
}
