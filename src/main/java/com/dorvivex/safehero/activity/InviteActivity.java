/*
 * Fetches an invite code for the logged-in user's watch and lets the user send it by text message.
 * onCreate first wires the views in initView, which also reads the user id, and then requests the
 * code. A successful reply fills both the on-screen label and icode, and the send button puts
 * icode into the message body.
 */
package com.dorvivex.safehero.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.easemob.chatuidemo.domain.User;
import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.service.ApiClient;
import com.dorvivex.safehero.view.CustomDialog;
import com.dorvivex.safehero.view.ImmersedNotificationBar;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteActivity extends Activity implements View.OnClickListener {

	private TextView title;
	private ImageButton image_back;
	private Button btn_sendmsg;
	private TextView invite_code;
	private CustomDialog loadingDialog;
	/**
	 * Stays empty until a successful reply arrives, so sending before then puts only the label
	 * text in the message.
	 */
	private String icode = "";
	private User user;
	private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);
		initView();
		user = SafeHeroApplication.getInstance().getLoginUser();
		// initView must run first, because it sets userid and creates loadingDialog, and
		// getInviteCode uses both.
		getInviteCode(userid, user.getWatch().getWatchid());
	}

	public void initView() {
		userid = SafeHeroApplication.user.getUserid();
		loadingDialog = new CustomDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		title = (TextView) findViewById(R.id.title);
		invite_code = (TextView) findViewById(R.id.invite_code);
		image_back = (ImageButton) findViewById(R.id.image_back);
		btn_sendmsg = (Button) findViewById(R.id.btn_sendmsg);

		title.setText("发送邀请");
		image_back.setOnClickListener(this);
		btn_sendmsg.setOnClickListener(this);
	}

	/**
	 * The dialog is dismissed when the reply arrives or the request fails. If "success" is false, the
	 * server message is shown where the code would go.
	 */
	private void getInviteCode(String userid, String watchid) {
		loadingDialog.show();
		try {
			ApiClient api = new ApiClient();
			api.getAddICode(userid, watchid, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					loadingDialog.dismiss();
					try {
						if (response.getBoolean("success")) {
							icode = response.getString("obj");
							invite_code.setText("邀请码：" + icode);
						} else {
							invite_code.setText(response.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, response);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_sendmsg:
			// ACTION_VIEW with the SMS MIME type opens a text composer, and sms_body pre-fills the
			// message with the label and the current icode.
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.putExtra("sms_body", "守护星邀请码：" + icode);
			sendIntent.setType("vnd.android-dir/mms-sms");
			startActivity(sendIntent);
			break;
		}
	}
	
	@Override
    public void onBackPressed() {
        finish();
    }

	@Override
	protected void onResume() {
		super.onResume();
		ImmersedNotificationBar immersedNotificationBar = new ImmersedNotificationBar(this);
		immersedNotificationBar.setStateBarColor(this.getResources().getColor(com.seltador.etshx2.R.color.title_background));
	}
}
