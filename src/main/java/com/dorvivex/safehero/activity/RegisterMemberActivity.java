/*
 * Finishes signing up a number that was checked on the previous screen: it asks for an SMS code,
 * checks the form, creates the account and then signs in with it. The number is shown read-only
 * and used in every request. register picks addUser when the invite field is empty and
 * visitRegMember otherwise, with one handler for both. On success that handler calls login, which
 * keeps the loading dialog, stores the credentials and user info, resumes push if it was stopped,
 * broadcasts the tag-and-alias update and opens AddWatchActivity or MainActivity.
 */
package com.dorvivex.safehero.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.activity2.MainActivity;
import com.dorvivex.safehero.receiver.ShxUpdateUserTagAndAliaseReceiver;
import com.dorvivex.safehero.service.ApiClient;
import com.dorvivex.safehero.service.SecApiClientImp;
import com.dorvivex.safehero.utils.T;
import com.dorvivex.safehero.view.ClearEditText;
import com.dorvivex.safehero.view.CustomDialog;
import com.dorvivex.safehero.view.ImmersedNotificationBar;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册新用户
 * The number comes from VerifyMobileNumberActivity in the "phone" extra. The SMS code is requested
 * with addVCode. Without an invite code the account is created by addUser; with one it is created
 * by visitRegMember, which also makes the new user follow the inviting watch. Afterwards the new
 * account is signed in and the screen continues as LoginActivity does.
 */
public class RegisterMemberActivity extends Activity implements View.OnClickListener {
	private ImageView left;
	private TextView register_title, tv_rg_tip;
	private ClearEditText edt_mobile, edt_icode, edt_pwd, edt_pwd_again, register_icode;
	private Button btn_getcode, btn_register;

	private SecApiClientImp secApiClient;
	private ApiClient apiClient;
	private CustomDialog loadingDialog;
	private SafeHeroApplication mApplication;
	// 待注册的手机号
	private String mobileNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registermember);
		mApplication = SafeHeroApplication.getInstance();
		mApplication.activities.add(this);
		mobileNumber = getIntent().getStringExtra("phone");
		secApiClient = new SecApiClientImp();
		apiClient = new ApiClient();
		initView();
	}

	private void initView() {
		loadingDialog = new CustomDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		left = (ImageView) findViewById(R.id.left);
		register_title = (TextView) findViewById(R.id.register_title);
		tv_rg_tip = (TextView) findViewById(R.id.tv_rg_tip);
		edt_mobile = (ClearEditText) findViewById(R.id.edt_mobile);
		edt_icode = (ClearEditText) findViewById(R.id.edt_icode);
		edt_pwd = (ClearEditText) findViewById(R.id.edt_pwd);
		edt_pwd_again = (ClearEditText) findViewById(R.id.edt_pwd_again);
		register_icode = (ClearEditText) findViewById(R.id.register_icode);
		btn_getcode = (Button) findViewById(R.id.btn_getcode);
		btn_register = (Button) findViewById(R.id.btn_register);

		register_title.setText("注册守护星");
		// 手机号已在上一页验证过，这里只显示
		edt_mobile.setText(mobileNumber);
		edt_mobile.setEnabled(false);

		left.setOnClickListener(this);
		btn_getcode.setOnClickListener(this);
		btn_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.left) {
			finish();
		} else if (vid == R.id.btn_getcode) {
			getVerifyCode();
		} else if (vid == R.id.btn_register) {
			// register runs only after vaild passes, so it can rely on a code and two equal,
			// non-empty passwords.
			if (vaild()) {
				register();
			}
		}
	}

	/**
	 * Checks the fields in order: code, password, confirmation, then that both passwords match. It
	 * shows one toast for the first failure only. The invite code is optional.
	 */
	public boolean vaild() {
		boolean result = false;
		String txt_icode = edt_icode.getText().toString();
		String txt_pwd = edt_pwd.getText().toString();
		String txt_pwd_again = edt_pwd_again.getText().toString();
		// The empty checks use the raw text, so a field holding only spaces passes.
		if (txt_icode.equals("")) {
			T.showShort("请输入验证码");
		} else if (txt_pwd.equals("")) {
			T.showShort(R.string.login_pwd_null);
		} else if (txt_pwd_again.equals("")) {
			T.showShort("请输入确认密码");
		} else if (!txt_pwd.equals(txt_pwd_again)) {
			T.showShort("两次密码输入不一致");
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 获取短信验证码
	 */
	public void getVerifyCode() {
		// The button is not disabled, so each tap sends another code request.
		loadingDialog.setMessage("正在获取验证码");
		loadingDialog.show();
		secApiClient.addVCode(mobileNumber, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getBoolean("success")) {
						T.showShort("已发送验证码");
						// The tip line names the number the code was sent to.
						tv_rg_tip.setText("验证码已发送至" + mobileNumber + "，请注意查收短信");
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
				// Dismisses the dialog after success and failure alike.
				loadingDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				T.showShort(R.string.register_code_failed);
			}
		});
	}

	/**
	 * 注册：有邀请码时走邀请注册，否则普通注册
	 */
	public void register() {
		loadingDialog.setMessage("正在注册...");
		loadingDialog.show();
		// final so the handler can pass the same password on to login.
		final String pwd_txt = edt_pwd.getText().toString();
		String vCode = edt_icode.getText().toString();
		String iCode = register_icode.getText().toString();
		// This handler has no onFinish, because the dialog must stay open through login on
		// success; every other path below dismisses it itself.
		JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getBoolean("success")) {
						T.showShort("注册成功");
						// The dialog stays up while the new account signs in.
						login(mobileNumber, pwd_txt);
					} else {
						loadingDialog.dismiss();
						T.showShort(response.getString("msg"));
					}
				} catch (JSONException e) {
					loadingDialog.dismiss();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				loadingDialog.dismiss();
				T.showShort(R.string.login_error);
			}

			// A failure without a body (no connection) arrives here, not in the String form.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				loadingDialog.dismiss();
				T.showShort(R.string.login_error);
			}
		};
		// An empty invite field selects normal registration; any text, even spaces, selects the
		// invite path, which also sends the code.
		if (iCode.equals("")) {
			secApiClient.addUser(mobileNumber, pwd_txt, vCode, handler);
		} else {
			apiClient.visitRegMember(mobileNumber, pwd_txt, iCode, vCode, handler);
		}
	}

	/**
	 * 注册成功后登录，之后与LoginActivity登录成功的处理相同
	 */
	private void login(final String phone_txt, final String pwd_txt) {
		// Only the message changes; the dialog shown by register is still open and is closed by
		// this handler's onFinish.
		loadingDialog.setMessage("正在登录...");
		secApiClient.userLoginFor2(phone_txt, pwd_txt, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					boolean status = response.getBoolean("success");
					if (status) {
						// The credentials are stored only after the server accepts them.
						mApplication.setUserName(phone_txt);
						mApplication.setPassword(pwd_txt);
						if (JPushInterface.isPushStopped(RegisterMemberActivity.this)) {
							JPushInterface.resumePush(RegisterMemberActivity.this);
						}
						// The whole login reply is passed on to be cached.
						mApplication.cacheSaveUserInfo(response);
						// An explicit broadcast to ShxUpdateUserTagAndAliaseReceiver, sent after
						// the user info has been cached.
						sendBroadcast(new Intent(RegisterMemberActivity.this,
								ShxUpdateUserTagAndAliaseReceiver.class));
						// 新用户还没有关注手表时，直接进入添加手表界面（与MainActivity的处理一致）
						JSONArray watchs = response.getJSONObject("obj").optJSONArray("userWatchs");
						Intent intent = new Intent();
						// A missing userWatchs and an empty one both lead to AddWatchActivity.
						if (watchs == null || watchs.length() < 1) {
							intent.setClass(RegisterMemberActivity.this, AddWatchActivity.class);
							intent.putExtra("tag", "from_main");
						} else {
							intent.setClass(RegisterMemberActivity.this, MainActivity.class);
						}
						startActivity(intent);
						// Finishing takes the signup screen off the back stack, so Back from the
						// next screen does not return here.
						finish();
					} else {
						// A refused sign-in after a successful registration keeps the user on this
						// screen with the server's message.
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
				// A text-body failure of the sign-in shows the general login error; the dialog
				// still closes in onFinish.
				T.showShort(R.string.login_error);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Colors the status bar to match the title bar each time the screen comes to the front.
		new ImmersedNotificationBar(this).setStateBarColor(getResources().getColor(R.color.title_background));
	}
}
