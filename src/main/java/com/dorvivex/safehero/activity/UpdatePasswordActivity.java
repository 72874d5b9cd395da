/*
 * Lets the user set a new password with a verification code for the phone number passed in as the
 * "phonenumber" intent extra. A tap on the change button runs vaild first and calls restPwd only
 * if it passes. restPwd sends the code, phone number and new password through ApiClient.updatePwd
 * while a non-cancelable loading dialog is shown. The activity adds itself to the application-wide
 * activities list when it is created.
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

public class UpdatePasswordActivity extends Activity implements View.OnClickListener {
	private Button btn_changpwd;
	private ImageView left;
	private ClearEditText edt_icode,edt_pwd_again,edt_pwd;
	
	private ApiClient apiClient;
	private CustomDialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatepwd);
		SafeHeroApplication.getInstance().activities.add(this);
		apiClient  = new ApiClient();
		initView();
	}

	
	public void initView() {
		loading = new CustomDialog(this);
		// Not cancelable, so the user cannot close it while the request runs; onFinish closes it
		// instead.
		loading.setCancelable(false);
		edt_icode = (ClearEditText) findViewById(R.id.edt_icode);
		edt_pwd_again = (ClearEditText) findViewById(R.id.edt_pwd_again);
		edt_pwd = (ClearEditText) findViewById(R.id.edt_pwd);
		left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(this);
		
		
		btn_changpwd = (Button) findViewById(R.id.btn_changpwd);
		btn_changpwd.setOnClickListener(this);
	}
	
	/**
	 * 重置密码
	 */
	public void restPwd() {
		loading.setMessage("正在设置密码...");
		loading.show();
		Intent intent = getIntent();
		String phonenumber = intent.getStringExtra("phonenumber");
		
		// Only edt_pwd is sent; edt_pwd_again is used only for the equality check in vaild.
		apiClient.updatePwd(edt_icode.getText().toString(), phonenumber, edt_pwd.getText().toString(),new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					boolean status = response.getBoolean("success");
					// The server's "success" flag decides the outcome; on false, its "msg" text is
					// shown as it was sent.
					if (status) {
						T.showShort("设置密码成功");
						// On success the phone-number screen is started, and this activity is not
						// finished here.
						startActivity(new Intent(UpdatePasswordActivity.this,VerifyMobileNumberActivity.class));
					} else {
						T.showShort(response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				T.showShort("密码设置错误");
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				loading.dismiss();
			}
		});
	}
	
	

	/**
	 * Checks the fields in a fixed order (code, password, confirmation, then equality) and shows a
	 * toast only for the first problem found. It returns true only when all four checks pass.
	 * "Empty" means exactly "", so input made only of spaces passes.
	 */
	public boolean vaild(){
		boolean result = false;
		String txt_icode = edt_icode.getText().toString();
		String txt_pwd = edt_pwd.getText().toString();
		String txt_pwd_again = edt_pwd_again.getText().toString();
		if (txt_icode.equals("")) {
			T.showShort("请输入验证码");
		} else if (txt_pwd.equals("")) {
			T.showShort("请输入密码");
		}else if (txt_pwd_again.equals("")) {
			T.showShort("请输入确认密码");
		}else if(!txt_pwd.equals(txt_pwd_again)){
			T.showShort("两次密码输入不一致");
		}else {
			result = true;
		}
		return result;
	}


	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.left) {
			finish();

		} else if (vid == R.id.btn_changpwd) {
			if (vaild()) {
				restPwd();
			}

		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		new ImmersedNotificationBar(this).setStateBarColor(getResources().getColor(R.color.title_background));
	}
}
