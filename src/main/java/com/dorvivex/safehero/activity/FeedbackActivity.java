/*
 * Collects user feedback and sends it to the server. Six category views act as a single-choice
 * group: tapping one sets type to a value from 1 to 6 and gives it the selected background while
 * the rest get the unselected one. Submit reads the text box, refuses empty text, and posts the
 * account number, type and text through ApiClient. A loading dialog covers the request, and the
 * screen closes only when the server reports success.
 */
package com.dorvivex.safehero.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.service.ApiClient;
import com.dorvivex.safehero.utils.T;
import com.dorvivex.safehero.view.CustomDialog;
import com.dorvivex.safehero.view.ImmersedNotificationBar;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends Activity implements View.OnClickListener {
	// 返回按键
	private ImageButton image_back;
	// 意见类型选项
	private TextView feed_about_dw, feed_about_ly, feed_about_watch,
			feed_about_khd, feed_about_zf, feed_about_other;
	// 提交意见
	private Button btn_cancel;
	// 意见输入框
	private EditText feed_eidt;
	// 标题
	private TextView title;
	// 意见类型
	private int type = 1;
	// 用户手机号
	private String mobile;
	// 意见内容
	private String content = "";
	// 等待框
	private CustomDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view must be set before initView, since initView looks up every widget by
		// id.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_feedback);
		// The logged-in user's account is sent as the mobile value with every feedback request.
		mobile = SafeHeroApplication.getInstance().getLoginUser().getAccount();
		initView();
	}

	/**
	 * Every category view and both buttons share this activity as click listener, so onClick tells
	 * them apart by id.
	 */
	public void initView() {

		loadingDialog = new CustomDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		image_back = (ImageButton) findViewById(R.id.image_back);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		feed_eidt = (EditText) findViewById(R.id.feed_eidt);
		title = (TextView) findViewById(R.id.title);
		feed_about_dw = (TextView) findViewById(R.id.feed_about_dw);
		feed_about_ly = (TextView) findViewById(R.id.feed_about_ly);
		feed_about_watch = (TextView) findViewById(R.id.feed_about_watch);
		feed_about_khd = (TextView) findViewById(R.id.feed_about_khd);
		feed_about_zf = (TextView) findViewById(R.id.feed_about_zf);
		feed_about_other = (TextView) findViewById(R.id.feed_about_other);
		title.setText("意见反馈");
		image_back.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		feed_about_dw.setOnClickListener(this);
		feed_about_ly.setOnClickListener(this);
		feed_about_watch.setOnClickListener(this);
		feed_about_khd.setOnClickListener(this);
		feed_about_zf.setOnClickListener(this);
		feed_about_other.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_cancel:
			// The text is read only at submit time, so later edits are not sent unless submit is
			// pressed again.
			content = feed_eidt.getText().toString();
			// Only zero length is refused; text of only spaces counts as content and is sent.
			if (content.length() > 0) {
				feedBack();
			} else {
				T.showShort("意见不能为空！");
			}
			break;
		case R.id.feed_about_dw:
			// Each category case sets type and then repaints all six views, so exactly one shows
			// the blue fill. If no category is tapped, type stays at 1.
			type = 1;
			changeBackground(feed_about_dw, false);
			changeBackground(feed_about_ly, true);
			changeBackground(feed_about_watch, true);
			changeBackground(feed_about_khd, true);
			changeBackground(feed_about_zf, true);
			changeBackground(feed_about_other, true);
			break;
		case R.id.feed_about_ly:
			type = 2;
			changeBackground(feed_about_dw, true);
			changeBackground(feed_about_ly, false);
			changeBackground(feed_about_watch, true);
			changeBackground(feed_about_khd, true);
			changeBackground(feed_about_zf, true);
			changeBackground(feed_about_other, true);
			break;
		case R.id.feed_about_watch:
			type = 3;
			changeBackground(feed_about_dw, true);
			changeBackground(feed_about_ly, true);
			changeBackground(feed_about_watch, false);
			changeBackground(feed_about_khd, true);
			changeBackground(feed_about_zf, true);
			changeBackground(feed_about_other, true);
			break;
		case R.id.feed_about_khd:
			type = 4;
			changeBackground(feed_about_dw, true);
			changeBackground(feed_about_ly, true);
			changeBackground(feed_about_watch, true);
			changeBackground(feed_about_khd, false);
			changeBackground(feed_about_zf, true);
			changeBackground(feed_about_other, true);
			break;
		case R.id.feed_about_zf:
			type = 5;
			changeBackground(feed_about_dw, true);
			changeBackground(feed_about_ly, true);
			changeBackground(feed_about_watch, true);
			changeBackground(feed_about_khd, true);
			changeBackground(feed_about_zf, false);
			changeBackground(feed_about_other, true);
			break;
		case R.id.feed_about_other:
			type = 6;
			changeBackground(feed_about_dw, true);
			changeBackground(feed_about_ly, true);
			changeBackground(feed_about_watch, true);
			changeBackground(feed_about_khd, true);
			changeBackground(feed_about_zf, true);
			changeBackground(feed_about_other, false);
			break;

		default:
			break;
		}
	}

	void feedBack() {
		loadingDialog.show();

		// Sends the current account, type and content; the dialog shown above is dismissed in
		// onFinish after any outcome.
		new ApiClient().feedBack(mobile, type, content,new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// When success is false nothing is shown and the screen stays open, so the
					// user can submit again.
					if (response.getBoolean("success")) {
						T.showShort("提交成功,谢谢您的反馈！");
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			}
			@Override
			public void onFinish() {
				// Runs after success and failure alike, so the dialog never stays open once the
				// request ends.
				loadingDialog.dismiss();
				super.onFinish();
			}
		});
	}

	/**
	 * unselected=true draws the unselected border, and false draws the selected blue fill.
	 */
	void changeBackground(View view, boolean unselected) {
		if (unselected) {
			view.setBackground(getResources().getDrawable(R.drawable.visit_boder));
		} else {
			view.setBackground(getResources().getDrawable(R.drawable.visit_blue));
		}
	}
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		new ImmersedNotificationBar(this).setStateBarColor(getResources().getColor(R.color.title_background));// 设置状态栏的颜色
	}

}
