/*
 * Keeps a network banner view in step with connectivity broadcasts. It hides the banner when a
 * server ping succeeds and otherwise shows a message, with tapping the banner opening the system
 * settings. The receiver holds the view it was given and must be registered in code with that
 * view.
 */
package com.dorvivex.safehero.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.service.ApiClient;
import com.dorvivex.safehero.utils.NetUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class NetReceiver extends BroadcastReceiver {
	private TextView netStatuTxt;
	private View netStatuView;

	public NetReceiver(View netStatuView) {
		super();
		this.netStatuView = netStatuView;
		// The view passed in must contain R.id.netStatuTxt, because every status message is
		// written there.
		netStatuTxt = (TextView) this.netStatuView.findViewById(R.id.netStatuTxt);
	}

	// 当网络连接状态发生变化时候调用此方法
	@Override
	public void onReceive(final Context context, final Intent intent) {

		String action = intent.getAction();

		// The listener is set again on every broadcast, using the context of the latest broadcast.
		netStatuView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				context.startActivity(intent);
			}
		});

		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			boolean netStatus = NetUtils.isNetworkConnected(context);
			// Being connected is not taken as reachable: the banner is hidden only after
			// ApiClient.ping succeeds, and a failed ping shows the timeout text.
			if (netStatus) {
				ApiClient apiClient = new ApiClient();
				apiClient.ping(new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						netStatuView.setVisibility(View.GONE);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						netStatuTxt.setText("连接超时,请检查你的网络设置。");
						netStatuView.setVisibility(View.VISIBLE);
					}
				});
			} else {
				netStatuTxt.setText("世界最遥远的距离就是没有网。检查设置。");
				netStatuView.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Calls NetUtils.ping in the background and, once it finishes, updates the same banner with
	 * the same texts that onReceive uses.
	 */
	class pingTask extends AsyncTask<Integer, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Integer... params) {
			boolean netEnable = NetUtils.ping();
			return netEnable;
		}

		@Override
		protected void onPostExecute(Boolean netEnable) {

			if (!NetUtils.ping()) {
				netStatuTxt.setText("连接超时,请检查你的网络设置。");
				netStatuView.setVisibility(View.VISIBLE);
			} else {
				netStatuView.setVisibility(View.GONE);
			}

		}
	}
}
