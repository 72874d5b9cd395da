/*
 * Two connectivity checks: a quick query of the device's active network, and a blocking HTTP probe
 * of Constants.BASE_SERVICE_URL with 3-second connect and read timeouts.
 */
package com.dorvivex.safehero.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorvivex.safehero.Constants;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络状态
 */
public class NetUtils {

	private static final int PING_TIMEOUT = 3000;

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline; a network that exists but is not
		// yet connected also returns false.
		return info != null && info.isConnected();
	}

	/**
	 * 服务器是否能连通（收到任何HTTP应答即算连通）。会阻塞，不能在主线程调用。
	 */
	public static boolean ping() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(Constants.BASE_SERVICE_URL).openConnection();
			conn.setConnectTimeout(PING_TIMEOUT);
			conn.setReadTimeout(PING_TIMEOUT);
			// Any HTTP status counts, so a 404 or a 500 still means reachable; -1 for a reply that
			// is not valid HTTP, a timeout or any I/O error gives false.
			return conn.getResponseCode() > 0;
		} catch (IOException e) {
			return false;
		} finally {
			if (conn != null) {
				// The connection is released on both success and failure once it has been created.
				conn.disconnect();
			}
		}
	}
}
