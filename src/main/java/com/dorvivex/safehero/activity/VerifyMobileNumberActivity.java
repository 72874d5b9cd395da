/*
 * Asks for a phone number and sends the user to login or to registration, depending on the
 * server's answer about that number. The confirm button and the keyboard's Done action both
 * validate the number, check the network connection, and call findPhonenumberIsExist. That method
 * queries SecApiClientImp while a loading dialog is shown and opens the next screen. The last
 * number that passed validation is kept in shared preferences under "lastmobilenumber" and used to
 * prefill the field. The back key is handled by DoubleClickExitHelper.
 */
package com.dorvivex.safehero.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.service.SecApiClientImp;
import com.dorvivex.safehero.utils.DoubleClickExitHelper;
import com.dorvivex.safehero.utils.NetUtils;
import com.dorvivex.safehero.utils.SharedPreferencesUtil;
import com.dorvivex.safehero.utils.T;
import com.dorvivex.safehero.view.ClearEditText;
import com.dorvivex.safehero.view.CustomDialog;
import com.dorvivex.safehero.view.ImmersedNotificationBar;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证手机号码
 */
public class VerifyMobileNumberActivity extends Activity implements View.OnClickListener {

	private Button btn_sure;
	private ClearEditText phone;
	private SecApiClientImp secApiClientImp;
	private CustomDialog loadingDialog;
	private DoubleClickExitHelper mDoubleClickExitHelper;
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = View.inflate(this, R.layout.activity_visitverify, null);
		setContentView(view);
		SafeHeroApplication.getInstance().activities.add(this);
		mDoubleClickExitHelper = new DoubleClickExitHelper();
		secApiClientImp = new SecApiClientImp();
		initView();
	}

	private void initView() {
		loadingDialog = new CustomDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		phone = (ClearEditText) findViewById(R.id.visit_phone);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(this);
		// Prefills the field with the last number that passed vaild, so a returning user need not
		// type it again.
		phone.setText(SharedPreferencesUtil.getString(this, "lastmobilenumber"));
		phone.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The Done action runs the same path as the confirm button.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String txt_phone = phone.getText().toString();
					if (vaild(txt_phone)) {
						if (NetUtils.isNetworkConnected(VerifyMobileNumberActivity.this)) {
							findPhonenumberIsExist(txt_phone);
						} else {
							T.showShort("请检查网络是否开启！");
						}
					}
					// Returning true consumes the Done action; any other action returns false and
					// keeps its default handling.
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_sure) {
			String txt_phone = phone.getText().toString();
			if (vaild(txt_phone)) {
				if (NetUtils.isNetworkConnected(this)) {
					findPhonenumberIsExist(txt_phone);
				} else {
					T.showShort("请检查网络是否开启！");
				}
			}
		}

	}

	/**
	 * Only emptiness and a length of exactly 11 characters are checked. A number that passes is
	 * saved as the prefill, even if the network check or the request then fails.
	 */
	public boolean vaild(String txt_phone) {
		boolean result = false;
		if (txt_phone.equals("")) {
			T.showShort(R.string.login_phone_null);
		} else if (txt_phone.length() != 11) {
			T.showShort(R.string.login_phone_error);
		} else {
			SharedPreferencesUtil.putString(this, "lastmobilenumber", txt_phone);
			result = true;
		}
		return result;

	}

	/**
	 * 查询手机是否存在
	 * 
	 * @param phone
	 */
	public void findPhonenumberIsExist(final String phone) {
		loadingDialog.setMessage("正在验证手机号，请稍候...");
		loadingDialog.show();
		secApiClientImp.findPhonenumberIsExist(phone, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					boolean status = response.getBoolean("success");
					// A false "success" opens LoginActivity and a true one opens
					// RegisterMemberActivity, each with the number as the "phone" extra.
					if (!status) {
						Intent loginIntent = new Intent();
						loginIntent.setClass(VerifyMobileNumberActivity.this, LoginActivity.class);
						loginIntent.putExtra("phone", phone);
						startActivity(loginIntent);
					} else {
						Intent registerIntent = new Intent();
						registerIntent.setClass(VerifyMobileNumberActivity.this, RegisterMemberActivity.class);
						registerIntent.putExtra("phone", phone);
						startActivity(registerIntent);
					}
				} catch (JSONException e) {
					// If the response has no "success" key, the exception is only printed and no
					// screen opens.
					e.printStackTrace();
				}

			}

			// onFinish runs after success or failure, so the dialog is always closed. On failure,
			// onFailure has already closed it once and shown the login error text.
			public void onFinish() {
				super.onFinish();
				loadingDialog.dismiss();
			};

			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				loadingDialog.dismiss();
				T.showShort(R.string.login_error);
				super.onFailure(statusCode, headers, responseString, throwable);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// DoubleClickExitHelper decides what the back key does, and its return value tells the
			// system whether the event was consumed.
			return mDoubleClickExitHelper.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		new ImmersedNotificationBar(this).setStateBarColor(getResources().getColor(R.color.title_background));
	}

}
