/*
 * Holds the system settings screen. Two server-side switches for the current watch, found by its
 * sn, are tracked here: type "7" through posorc and pos_orc, and type "8" through jtorc and
 * jt_orc. Their values are cached in SharedPreferences, and RefreshUI paints the icons from that
 * cache, "0" as off and any other value as on. Only a user whose usertype is "1" may toggle them.
 * The screen also opens the gesture lock, offline map and customer centre screens, checks for a
 * newer version to download, and logs out.
 */
package com.dorvivex.safehero.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.DownloadService;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.activity2.MainActivity;
import com.dorvivex.safehero.pattern.CreateGesturePasswordActivity;
import com.dorvivex.safehero.service.ApiClient;
import com.dorvivex.safehero.service.SecApiClientImp;
import com.dorvivex.safehero.utils.SharedPreferencesUtil;
import com.dorvivex.safehero.utils.T;
import com.dorvivex.safehero.view.CustomDialog;
import com.dorvivex.safehero.view.ImmersedNotificationBar;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 系统设置功能点
 */
public class SysSettingActivity extends Activity implements View.OnClickListener {

	private ImageView jt_orc, pos_orc, lock_orc;

	private LinearLayout linear_client, linear_update, linear_lock, linear_jt,
			linear_pos;
	private ImageButton image_back;
	private TextView setting_phone, title;
	private Button btn_log_out;
	private CustomDialog loadingDialog, tipDialog;
	/**
	 * These defaults are replaced from SharedPreferences by RefreshUI on every onResume.
	 */
	private String jtorc = "1", posorc = "1";
	private View view;
	private View offlineView;
	private String Usertype;

	/**
	 * Stays 0 if the package lookup fails, so any server vcode above 0 then counts as newer.
	 */
	private int vCode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = View.inflate(this, R.layout.activity_sys_set, null);
		setContentView(view);
		SafeHeroApplication.getInstance().activities.add(this);
		// Read once at creation; the toggle handlers check this value to decide whether the user
		// may change a switch.
		Usertype = SafeHeroApplication.user.getWatch().getUsertype();
		initView();
		// Each request shows the shared loading dialog, and each onFinish dismisses it.
		getPMSwitch("7");
		getPMSwitch("8");
	}

	public void initView() {

		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			vCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The popup layout's child views are looked up and filled later in initTipWindow.
		tipDialog = new CustomDialog(this, 300, 300,
				R.layout.popup_cancel_tip, R.style.Theme_dialog);
		loadingDialog = new CustomDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		tipDialog.setCanceledOnTouchOutside(false);
		image_back = (ImageButton) this.findViewById(R.id.image_back);
		lock_orc = (ImageView) this.findViewById(R.id.lock_orc);
		pos_orc = (ImageView) this.findViewById(R.id.pos_orc);
		jt_orc = (ImageView) this.findViewById(R.id.jt_orc);
		title = (TextView) this.findViewById(R.id.title);
		setting_phone = (TextView) this.findViewById(R.id.setting_phone);
		linear_update = (LinearLayout) findViewById(R.id.linear_update);
		linear_lock = (LinearLayout) findViewById(R.id.linear_lock);
		linear_jt = (LinearLayout) findViewById(R.id.linear_jt);
		linear_pos = (LinearLayout) findViewById(R.id.linear_pos);
		linear_client = (LinearLayout) findViewById(R.id.linear_client);
		btn_log_out = (Button) findViewById(R.id.btn_log_out);
		offlineView = this.findViewById(R.id.offlinemap);
		offlineView.setOnClickListener(this);
		title.setText("系统设置");
		setting_phone.setText(SafeHeroApplication.getInstance().getLoginUser()
				.getUsername());
		image_back.setOnClickListener(this);
		linear_update.setOnClickListener(this);
		linear_lock.setOnClickListener(this);
		linear_jt.setOnClickListener(this);
		linear_pos.setOnClickListener(this);
		linear_client.setOnClickListener(this);
		btn_log_out.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Checked on every resume, so returning from CreateGesturePasswordActivity shows the new
		// lock state.
		if (SafeHeroApplication.getInstance().getLockPatternUtils()
				.savedPatternExists()) {
			lock_orc.setBackgroundResource(R.drawable.img_on);
		} else {
			lock_orc.setBackgroundResource(R.drawable.img_off);
		}

		RefreshUI();
		ImmersedNotificationBar immersedNotificationBar = new ImmersedNotificationBar(
				this);
		immersedNotificationBar.setStateBarColor(getResources().getColor(
				R.color.title_background));
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {

		Intent i;
		switch (v.getId()) {
		case R.id.image_back:// 退出
			finish();
			break;

		case R.id.linear_pos:

			if ("1".equals(Usertype)) {
				// The request sends the opposite of the cached state: "0" sends "1", and any other
				// value sends "0".
				if (posorc.equals("0")) {
					savePositionAndMonitorSwitch("7", "1");
				} else {
					savePositionAndMonitorSwitch("7", "0");
				}
			} else {
				T.showShort("您不是管理员,无法操作!");
			}

			break;

		case R.id.linear_lock:// 手势锁定
			i = new Intent(this, CreateGesturePasswordActivity.class);
			startActivity(i);
			break;

		case R.id.linear_jt:
			if ("1".equals(Usertype)) {
				if (jtorc.equals("0")) {
					savePositionAndMonitorSwitch("8", "1");
				} else {
					savePositionAndMonitorSwitch("8", "0");
				}
			} else {
				T.showShort("您不是管理员,无法操作!");
			}
			break;
		case R.id.offlinemap:
			i = new Intent(this, OfflineMapActivity.class);
			startActivity(i);
			break;
		case R.id.linear_client:// 客服中心

			i = new Intent(this, SafeKFCenterActivity.class);
			startActivity(i);
			break;
		case R.id.linear_update:// 软件更新
			T.showShort("开始检查版本...");
			getNewVersion();
			break;
		case R.id.btn_log_out:// 退出登录
			logout();

			break;

		}

	}

	
	/**
	 * 保存监听按钮的状态
	 */
	private void savePositionAndMonitorSwitch(final String type,
			final String settingcontent) {

		loadingDialog.show();
		try {
			new SecApiClientImp().savePositionAndMonitorSwitch(SafeHeroApplication.user.getWatch().getSn(),
					type, settingcontent, new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								org.json.JSONObject response) {

							try {
								// The icon and cache change only after the server confirms, and
								// the value that was sent becomes the new state.
								if (response.getBoolean("success")) {

									if ("7".equals(type)) {
										posorc = settingcontent;
										SharedPreferencesUtil.putString(
												SysSettingActivity.this,"posorc", posorc);

										if (posorc.equals("0")) {
											pos_orc.setBackgroundResource(R.drawable.img_off);
										} else {
											pos_orc.setBackgroundResource(R.drawable.img_on);
										}
									} else {
										jtorc = settingcontent;
										SharedPreferencesUtil.putString(
												SysSettingActivity.this,"jtorc", jtorc);
										if (jtorc.equals("0")) {
											jt_orc.setBackgroundResource(R.drawable.img_off);
										} else {
											jt_orc.setBackgroundResource(R.drawable.img_on);
										}
									}

									T.showShort(response.getString("msg"));
								} else {
									T.showShort(response.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFinish() {

							loadingDialog.dismiss();
							super.onFinish();
						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取监听按钮的状态
	 */
	private void getPMSwitch(final String type) {

		loadingDialog.show();
		try {
			new SecApiClientImp().getPMSwitch(SafeHeroApplication.user.getWatch().getSn(),
					type, new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								org.json.JSONObject response) {

							try {
								if (response.getBoolean("success")) {
									if ("7".equals(type)) {

										// optString gives "" when "obj" is missing, and "" is not
										// "0", so the switch is then drawn as on.
										posorc = response.optString("obj");
										SharedPreferencesUtil.putString(
												SysSettingActivity.this,"posorc", posorc);

									} else {
										jtorc = response.optString("obj");
										SharedPreferencesUtil.putString(
												SysSettingActivity.this,"jtorc", jtorc);
									}
									// Repaints from the preferences just written, so both icons
									// match the cache.
									RefreshUI();
								} else {
									T.showShort(response.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFinish() {

							loadingDialog.dismiss();
							super.onFinish();
						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 查看是否为最新版本
	void getNewVersion() {

		new ApiClient().getNewVersion(new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					org.json.JSONObject response) {
				try {
					if (response.getBoolean("success")) {

						JSONObject version = response.getJSONObject("obj");

						// For example, a server vcode of "12" with 11 installed opens the upgrade
						// dialog, while "11" shows the up-to-date toast.
						if (Integer.parseInt(version.getString("vcode")) > vCode) {

							initTipWindow(version);
						} else {
							T.showShort("已是最新版本！");
						}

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
			}

		});
	}

	/**
	 * Fills the reusable tip dialog with the version's vdesc. Confirming stores vurl on the
	 * application object, starts DownloadService with it as the apkUrl extra and closes the
	 * dialog, while cancelling only closes it.
	 */
	private void initTipWindow(final JSONObject version) {

		TextView txt_title = (TextView) tipDialog.findViewById(R.id.txt_title);
		TextView txt_content = (TextView) tipDialog
				.findViewById(R.id.txt_content);
		TextView activity_pop_cancel = (TextView) tipDialog
				.findViewById(R.id.activity_pop_cancel);
		TextView activity_pop_sure = (TextView) tipDialog
				.findViewById(R.id.activity_pop_sure);
		txt_title.setText("版本更新");
		activity_pop_sure.setText("确定升级");
		activity_pop_cancel.setText("以后再说");

		try {
			txt_content.setText(version.getString("vdesc"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		activity_pop_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					SafeHeroApplication.getInstance().setApkUrl(
							version.getString("vurl"));
					Intent it = new Intent(SysSettingActivity.this,
							DownloadService.class);
					it.putExtra("apkUrl", version.getString("vurl"));
					startService(it);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				tipDialog.dismiss();
			}
		});

		activity_pop_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
			}
		});

		tipDialog.show();

	}

	/**
	 * Reloads both switch values from SharedPreferences into the fields and sets each icon, with
	 * "0" drawn as off and every other value as on.
	 */
	protected void RefreshUI() {
		posorc = SharedPreferencesUtil.getString(this,"posorc");
		jtorc = SharedPreferencesUtil.getString(this, "jtorc");

		if (posorc.equals("0")) {
			pos_orc.setBackgroundResource(R.drawable.img_off);
		} else {
			pos_orc.setBackgroundResource(R.drawable.img_on);
		}
		if (jtorc.equals("0")) {
			jt_orc.setBackgroundResource(R.drawable.img_off);
		} else {
			jt_orc.setBackgroundResource(R.drawable.img_on);
		}
	}

	/** 登出操作 **/
	public void logout() {
		// After the application-level logout, the number-verification screen is started, then
		// MainActivity is closed through its static instance and this screen is closed too.
		SafeHeroApplication.getInstance().logout();

		Intent i = new Intent(this, VerifyMobileNumberActivity.class);
		startActivity(i);
		MainActivity.instance.finish();
		finish();
	} 
}
