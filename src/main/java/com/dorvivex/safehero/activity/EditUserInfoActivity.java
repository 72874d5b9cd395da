/*
 * Builds the screen for registering a watch: a nickname, an 11-character watch number, a relation
 * and a sex, sent through SecApiClientImp.addWatch with the bind_sn extra and the logged-in user's
 * id. A submit tap runs valid(), which copies the inputs into fields, and only then editUser(),
 * which sends those fields. So validation must come first. The relation is chosen from a PopUtils
 * popup, and the choice comes back through takeEditContent or takeCycleSet. On success the
 * response is cached, two broadcasts go out, MainActivity starts and this screen closes. The wait
 * dialog closes in onFinish whatever the outcome.
 */
package com.dorvivex.safehero.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chatuidemo.domain.User;
import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.activity2.MainActivity;
import com.dorvivex.safehero.receiver.ShxUpdateUserTagAndAliaseReceiver;
import com.dorvivex.safehero.service.SecApiClientImp;
import com.dorvivex.safehero.utils.PopUtils;
import com.dorvivex.safehero.utils.T;
import com.dorvivex.safehero.view.CircleImageView;
import com.dorvivex.safehero.view.ClearEditText;
import com.dorvivex.safehero.view.CustomDialog;
import com.dorvivex.safehero.view.ImmersedNotificationBar;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EditUserInfoActivity extends Activity implements View.OnClickListener, PopUtils.selectInfoListener {
	private Button userinfosubmit;
	private ClearEditText textMobile;
	private TextView babyrealtion;
	private CircleImageView img_take_photo;
	private LinearLayout linear_sex_boy;
	private LinearLayout linear_sex_girl;
	private ImageView left;
	private ClearEditText nicName;
	
	private PopUtils mPopUtils;
	View view;
	/**
	 * isBoyChecked and badysex change together. The default "男" matches the initial true, and
	 * badysex is the value editUser sends.
	 */
	private boolean isBoyChecked=true;
	private ImageView img_sex_boy;
	private ImageView img_sex_girl;
	private String badysex="男";

	private User user;
	private SafeHeroApplication mApplication;
	/**
	 * valid() fills nic, mobile and relation from the views. editUser sends whatever they held at
	 * the last validation.
	 */
	private String nic, mobile, relation,bind_sn;
	private CustomDialog customDialog;

	/**
	 * Resolved once, when the class loads, to cacheHead.png at the external storage root.
	 */
	public static final String cacheHeadPath=Environment.getExternalStorageDirectory()
            .getPath() + "/cacheHead.png";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = View.inflate(this, R.layout.activity_editinfor,null);
		setContentView(view);
		mApplication = SafeHeroApplication.getInstance();
		mApplication.activities.add(this);
		// Passed to addWatch unchanged. It is null if the launching intent has no "bind_sn" extra.
		bind_sn=getIntent().getStringExtra("bind_sn");
		user = mApplication.getLoginUser();
		initView();
	}

	private void initView() {
		customDialog = new CustomDialog(this);
		customDialog.setCancelable(true);
		mPopUtils=new PopUtils(this);
		mPopUtils.setSelectInfoListener(this);
		customDialog.setMessage("请稍等...");
		userinfosubmit = (Button) findViewById(R.id.userinfosubmit);
		userinfosubmit.setOnClickListener(this);
		nicName = (ClearEditText) findViewById(R.id.nicName);
		textMobile = (ClearEditText) findViewById(R.id.textMobile);
		babyrealtion = (TextView) findViewById(R.id.babyrealtion);
		babyrealtion.setOnClickListener(this);
		img_take_photo = (CircleImageView) findViewById(R.id.img_take_photo);
		left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(this);
		linear_sex_boy = (LinearLayout) findViewById(R.id.linear_sex_boy);
		linear_sex_boy.setOnClickListener(this);
		linear_sex_girl = (LinearLayout) findViewById(R.id.linear_sex_girl);
		linear_sex_girl.setOnClickListener(this);

		img_sex_boy = (ImageView) findViewById(R.id.img_sex_boy);
		img_sex_boy.setOnClickListener(this);
		img_sex_girl = (ImageView) findViewById(R.id.img_sex_girl);
		img_sex_girl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == userinfosubmit) {

			if (valid()) {
				editUser();
			}
		}else if (v == babyrealtion) {
			// The popup is anchored on the root view. The picked relation returns through
			// takeEditContent or takeCycleSet, which write it into babyrealtion.
			mPopUtils.initPopupWindowRelation(view,"爸爸","bind");
		} else if (v == left) {
			finish();
		} else if (v == linear_sex_girl||v==img_sex_girl) {
			// Tapping the sex that is already selected does nothing, so the radio icons and
			// default head only swap on a real change.
			if (isBoyChecked) {
				img_sex_boy.setImageResource(R.drawable.ic_radiobutton_normal);
				img_sex_girl.setImageResource(R.drawable.ic_radiobutton_checked);
				img_take_photo.setImageResource(R.drawable.default_head_girl_big);
				isBoyChecked=false;
				badysex="女";
			}
		} else if (v == linear_sex_boy||v == img_sex_boy) {
			if (!isBoyChecked) {
				img_sex_boy.setImageResource(R.drawable.ic_radiobutton_checked);
				img_sex_girl.setImageResource(R.drawable.ic_radiobutton_normal);
				img_take_photo.setImageResource(R.drawable.default_head_big);
				isBoyChecked=true;
				badysex="男";
			}
		} 
	}

	/**
	 * Checks run in order, and the first failure reports its message and returns false. Example:
	 * nickname "Tom" with mobile "1380000000" (10 characters) fails the length check, so relation
	 * is not read. Only the length is checked, not that the characters are digits.
	 */
	public boolean valid() {
		boolean valid = false;
		nic = nicName.getText().toString();
		if (nic == null || nic.equals("")) {
			T.showShort("宝贝昵称不能为空");
			return valid;
		}
		mobile = textMobile.getText().toString();
		if (mobile == null || mobile.equals("")) {
			T.showShort("手表号码不能为空");
		}else{
			if(mobile.length() != 11){
				T.showShort("请输入正确的手表号码");
			}
			else{
				relation = babyrealtion.getText().toString();
				if (relation == null || relation.equals("")) {
					T.showShort("宝贝关系不能为空");
				}else
					valid = true;
			}
		}
		
		return valid;
	}

	/**
	 * Precondition: valid() has just returned true, otherwise mobile, nic and relation are stale
	 * or null.
	 */
	public void editUser(){
		String userid = user.getUserid();
		customDialog.show();
		SecApiClientImp secApiClientImp=new SecApiClientImp();
		secApiClientImp.addWatch(bind_sn, userid, mobile, nic, badysex, relation, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// A missing "success" key throws JSONException, which reports the failure
					// message below.
					boolean status = response.getBoolean("success");
					if (status) {
						// In order, this stores the response, signals
						// ShxUpdateUserTagAndAliaseReceiver by explicit class, opens MainActivity,
						// broadcasts the refresh action and closes this screen.
						mApplication.cacheSaveUserInfo(response);
						sendBroadcast(new Intent(EditUserInfoActivity.this, ShxUpdateUserTagAndAliaseReceiver.class));
						startActivity(new Intent(EditUserInfoActivity.this, MainActivity.class));
						sendBroadcast(new Intent("com.dorvivex.safehero.receiver.RefreshUIAction"));
						finish();
					} else {
						T.showShort(response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					T.showShort("添加手表失败");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				T.showShort("添加手表失败");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Dismissing here closes the dialog after success, server rejection, parse error
				// or network failure alike.
				customDialog.dismiss();
			}
		});
	}

	@Override
	public void takeEditContent(String content) {
		babyrealtion.setText(content);
	}
	
	@Override
	public void takeCycleSet(String content) {
		babyrealtion.setText(content);
	}
	
	@Override
	public void takeCycleTip(Boolean confirm) {
	}

	@Override
	public void takeSelect(String content) {
	}
	
	/** * 隐藏输入法面板 */  
	public void hideKeyboard(){
		// The keyboard is hidden only when InputMethodManager reports it active, using the token
		// of the focused view's window.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		if (imm.isActive()) {  
		    imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);   
		  
		}  
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // The status bar colour is reapplied on every resume.
	    ImmersedNotificationBar tintManager = new ImmersedNotificationBar(this);
	    tintManager.setStateBarColor(getResources().getColor(R.color.title_background));
	}
}
