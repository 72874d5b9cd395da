/*
 * Settings screen for the user's watch. Each row either opens the safe-area list, sends a
 * power-off or find command, or opens a PopUtils picker. Every command reads the watch serial from
 * SafeHeroApplication.user and goes out through an async JSON HTTP client, with the outcome shown
 * as a short toast. On every onStart the server's "obj" value is stored in vol. A choice from the
 * picker reaches takeSelect, which overwrites vol and posts it with saveSetting. The loading
 * dialog is shown before the power-off and save requests and is dismissed in their onFinish
 * callbacks.
 */
package com.dorvivex.safehero.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.service.ApiClient;
import com.dorvivex.safehero.service.SecApiClientImp;
import com.dorvivex.safehero.utils.PopUtils;
import com.dorvivex.safehero.utils.T;
import com.dorvivex.safehero.view.CustomDialog;
import com.dorvivex.safehero.view.ImmersedNotificationBar;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其他设置界面
 */
public class MoreSettingActivity extends Activity implements View.OnClickListener, PopUtils.selectInfoListener {
		private TextView title;
		private ImageButton tab_back;
		private LinearLayout linear_safe,linear_close,linear_find,linear_volume;
		private View view;
		private CustomDialog loadingDialog;
		private PopUtils mPopUtils;
		/**
		 * Stays "-1" until either getyl succeeds or the picker reports a choice. saveSetting sends
		 * whatever it holds at that moment.
		 */
		private String vol = "-1";
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// The inflated root is kept because the picker popup is handed this view when it is
			// opened from onClick.
			view=View.inflate(this, R.layout.activity_more_setting, null);
			setContentView(view);
			init();
			super.onCreate(savedInstanceState);
		}
		
		private void init(){
			loadingDialog = new CustomDialog(this);
			// Outside touches cannot close the dialog, so it stays up until a request's onFinish
			// dismisses it.
			loadingDialog.setCanceledOnTouchOutside(false);
			title = (TextView) findViewById(R.id.title);
			tab_back = (ImageButton) findViewById(R.id.image_back);
			linear_safe=(LinearLayout) findViewById(R.id.linear_safe);
			linear_close=(LinearLayout) findViewById(R.id.linear_close);
			linear_find=(LinearLayout) findViewById(R.id.linear_find);
			linear_volume=(LinearLayout) findViewById(R.id.linear_volume);
			mPopUtils = new PopUtils(this);
			// Registering this activity is what routes the picker's result into takeSelect.
			mPopUtils.setSelectInfoListener(this);
			title.setText("其他设置");
			tab_back.setOnClickListener(this);
			linear_safe.setOnClickListener(this);
			linear_close.setOnClickListener(this);
			linear_find.setOnClickListener(this);
			linear_volume.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Views are compared by identity because all five clickable views share this one
			// listener.
			if(v == tab_back){
				finish();
			}else if(v == linear_safe){
				Intent i = new Intent();
				i.setClass(this, SafeAreaListActivity.class);
				startActivity(i);
			}else if(v==linear_close){
				offWatch();
			}else if(v==linear_find){
				findWatch();
			}else if(v==linear_volume){
				mPopUtils.initTipWindowToEditVOL(view);
			}
		}
		
		
		private void offWatch(){
			// saveSetting shows the same dialog without setting a message, so it keeps the last
			// text set here, if any.
			loadingDialog.setMessage("正在关机...");
			loadingDialog.show();
			// onSuccess does not look inside the JSON body, so any JSON object reply is reported
			// as success.
			new SecApiClientImp().offWatch(SafeHeroApplication.user.getWatch().getSn(), new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					T.showShort("处理成功");
				}
				@Override
				public void onFinish() {
					super.onFinish();
					loadingDialog.dismiss();
				}
			});
		}
		
		private void findWatch(){
			// Unlike offWatch, no dialog is shown here; the user only sees the toast once a JSON
			// object reply arrives.
			new SecApiClientImp().findWatch(SafeHeroApplication.user.getWatch().getSn(), new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					T.showShort("命令发送成功，请注意手表铃声！");
				}
				@Override
				public void onFinish() {
					super.onFinish();
				}
			});
		}
		
		private void getyl(){
			new SecApiClientImp().getyl(SafeHeroApplication.user.getWatch().getSn(), new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						// getBoolean throws JSONException when "success" is missing, which is
						// caught below. optString yields "" when "obj" is absent, so vol can
						// become empty.
						if (response.getBoolean("success")) {
							vol = response.optString("obj");
						}else{
							T.showShort(response.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFinish() {
					super.onFinish();
				}
			});
		}
		
		private void saveSetting(){
			loadingDialog.show();
			try {
				ApiClient apiClient = new ApiClient();
				apiClient.saveSetting(SafeHeroApplication.user.getWatch().getSn(),vol,"6", new JsonHttpResponseHandler(){

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// Both outcomes show the server's "msg" text; a missing "msg" throws
							// and is only logged.
							if (response.getBoolean("success")) {
								T.showShort(response.getString("msg"));
							}else{
								T.showShort(response.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
					}

					
					@Override
					public void onFinish() {
						// onFinish runs after both success and failure, so the dialog closes
						// either way.
						loadingDialog.dismiss();
						super.onFinish();
					}
					
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onStart() {
			// Runs on every onStart, so coming back to this screen refetches vol. The reply is
			// async, so a picker choice made before it arrives is the value saved.
			getyl();
			super.onStart();
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
		}
		
		
		@Override
		public void onBackPressed() {
			finish();
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			ImmersedNotificationBar mImmersedNotificationBar = new ImmersedNotificationBar(this);
			mImmersedNotificationBar.setStateBarColor(getResources().getColor(R.color.title_background));
		}

		@Override
		public void takeCycleTip(Boolean confirm) {
			
		}

		@Override
		public void takeEditContent(String content) {
			
		}

		@Override
		public void takeSelect(String volume) {
			// vol must be assigned before saveSetting, because saveSetting reads the field rather
			// than taking a parameter.
			vol = volume;
			saveSetting();
		}

		@Override
		public void takeCycleSet(String content) {
			
		}
		
}
