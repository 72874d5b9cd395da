/*
 * Asks for a phone number and requests a verification code for it from the server. Submit passes
 * only when the field is not empty, and getVerifyCode then calls ApiClient.getMobiVerifyCode with
 * an empty second argument. On success it opens UpdatePasswordActivity with the number as the
 * "phonenumber" extra. If the server refuses, its message is shown, and if the request fails, a
 * fixed failure string appears.
 */
package com.dorvivex.safehero.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.service.ApiClient;
import com.dorvivex.safehero.utils.T;
import com.dorvivex.safehero.view.ClearEditText;
import com.dorvivex.safehero.view.CustomDialog;
import com.dorvivex.safehero.view.ImmersedNotificationBar;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GetVerifyCodeByMobileActivity extends Activity implements
		View.OnClickListener {
	private ApiClient apiClient;
	// 手机号码
	private ClearEditText edit_mobile;
	// 获取验证码按钮
	private Button btn_getcode;
	private ImageView left;// 返回
	private CustomDialog loadingDialog;// 等待框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getverifycodebymobile);
		// The screen adds itself to the application's shared activities list when it is created.
		SafeHeroApplication.getInstance().activities.add(this);
		initView();
		apiClient = new ApiClient();
	}

	public void initView() {
		edit_mobile = (ClearEditText) findViewById(R.id.edt_mobile);
		btn_getcode = (Button) findViewById(R.id.btn_getcode);
		btn_getcode.setOnClickListener(this);
		left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(this);
		loadingDialog = new CustomDialog(this);
		// Not cancelable, so the back key cannot hide the dialog while the request runs; only
		// onFinish closes it.
		loadingDialog.setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.btn_getcode) {
			// 获取验证码
			if (vaild()) {
				getVerifyCode();
			}
		} else if (vid == R.id.left) {
			finish();
		}
	}

	/**
	 * 验证
	 * 
	 * @return boolean
	 */
	public boolean vaild() {
		boolean valid = true;
		String txt_mobile = edit_mobile.getText().toString();

		// getText().toString() gives "" for an empty field, so the equals check does the real
		// work; a number of only spaces still passes.
		if (null == txt_mobile || txt_mobile.equals("")) {
			valid = false;
			T.showShort("手机号不能为空");
		}
		return valid;
	}

	public void getVerifyCode() {
		loadingDialog.setMessage("正在获取验证码");
		loadingDialog.show();
		// Final so the success callback passes on exactly the number that was sent, even if the
		// field changes meanwhile.
		final String mobilenumber = edit_mobile.getText().toString();
		apiClient.getMobiVerifyCode(mobilenumber, "", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				try {
					boolean status = response.getBoolean("success");
					if (status) {
						T.showShort("已发送验证码");
						Intent getpwd_intent = new Intent();
						getpwd_intent.setClass(GetVerifyCodeByMobileActivity.this,UpdatePasswordActivity.class);
						getpwd_intent.putExtra("phonenumber", mobilenumber);

						// This screen is not finished, so going back from the next screen returns
						// here.
						startActivity(getpwd_intent);
					} else {
						T.showShort(response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				loadingDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// A failure with a non-JSON body shows the same message as the JSON failure
				// handler below.
				T.showShort(R.string.register_code_failed);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				// A network failure, or an HTTP error whose body is empty or JSON, arrives here.
				super.onFailure(statusCode, headers, throwable, errorResponse);
				T.showShort(R.string.register_code_failed);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		new ImmersedNotificationBar(this).setStateBarColor(getResources()
				.getColor(R.color.title_background));// 设置状态栏的颜色
	}
}
