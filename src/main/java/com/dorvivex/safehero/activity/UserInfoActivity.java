/*
 * Shows the logged-in user's account screen and lets them change their nickname and head picture.
 * initData reads the current values from SafeHeroApplication.user. Taps open popups from PopUtils
 * (nickname edit) or AnimUtils (camera or gallery), which call back into this activity through
 * their selectInfoListener interfaces. A new picture moves from camera or gallery to a crop step
 * and then to a Base64 upload in updateUserIcon, with request codes 1, 2 and 3 linking the steps
 * in onActivityResult. After the server confirms either change, the new value is written to the
 * message database and, through updataLocalCache, to the "USER_INFO" JSON in shared preferences.
 */
package com.dorvivex.safehero.activity;

import com.dorvivex.safehero.Constants;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.chatuidemo.domain.User;
import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.data.dao.MessageDao;
import com.dorvivex.safehero.service.ApiClient;
import com.dorvivex.safehero.utils.AnimUtils;
import com.dorvivex.safehero.utils.ModUtils;
import com.dorvivex.safehero.utils.PopUtils;
import com.dorvivex.safehero.utils.SharedPreferencesUtil;
import com.dorvivex.safehero.utils.T;
import com.dorvivex.safehero.view.CircleImageView;
import com.dorvivex.safehero.view.CustomDialog;
import com.dorvivex.safehero.view.ImmersedNotificationBar;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends FragmentActivity implements View.OnClickListener, PopUtils.selectInfoListener,AnimUtils.selectInfoListener {

	/**
	 * Fixed path on external storage for the cropped head picture; its value is set once, when the
	 * class loads.
	 */
	public static final String cacheHeadPath = Environment.getExternalStorageDirectory().getPath() + "/cacheHead.png";
	private ImageButton image_back;
	private LinearLayout linear_top_head, linear_nickname;
	private TextView title, setting_nickname;
	private CircleImageView img_head;
	private PopUtils mPopUtils;
	private AnimUtils animUtils;
	private FinalBitmap finalBit;
	private CustomDialog loadingDialog;
	private String usericon;
	private String nick;
	private String userid;
	private String img;
	/**
	 * The root view is kept so it can be passed to the nickname edit popup.
	 */
	View view;
	private SafeHeroApplication mApplication;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = View.inflate(this, R.layout.activity_user_info, null);
		setContentView(view);
		initView();
		initData();
	}

	public void initView()  {
		mPopUtils = new PopUtils(this);
		animUtils = new AnimUtils(this);
		mPopUtils.setSelectInfoListener(this);
		animUtils.setSelectInfoListener(this);
		mApplication=SafeHeroApplication.getInstance();
		finalBit = FinalBitmap.create(this);
		loadingDialog = new CustomDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		image_back = (ImageButton) findViewById(R.id.image_back);
		linear_top_head = (LinearLayout) findViewById(R.id.linear_top_head);
		linear_nickname = (LinearLayout) findViewById(R.id.linear_nickname);
		img_head = (CircleImageView) findViewById(R.id.img_head);
		title = (TextView) findViewById(R.id.title);
		setting_nickname = (TextView) findViewById(R.id.setting_nickname);
		title.setText("账号信息");
		img_head.setOnClickListener(this);
		image_back.setOnClickListener(this);
		linear_top_head.setOnClickListener(this);
		linear_nickname.setOnClickListener(this);
	}

	private void initData() {
		userid = SafeHeroApplication.user.getUserid();
		nick = SafeHeroApplication.user.getNickName();
		setting_nickname.setText(nick);
		usericon = SafeHeroApplication.user.getHeadUrl();
		// The literal string "null" counts as empty and leaves the default picture. The cache
		// entry is cleared before display, so a picture replaced under the same path is fetched
		// again instead of being shown from cache.
		if (!TextUtils.isEmpty(usericon) && !usericon.equals("null")) {
			finalBit.clearCache(Constants.BASE_SERVICE_URL + usericon);
			finalBit.display(img_head, Constants.BASE_SERVICE_URL + usericon);
		}
	}
		/**
		 * 更新本地缓存
		 */
	private void updataLocalCache(){
		// Copies both the nick and usericon fields into the login user and stores the whole object
		// as JSON under "USER_INFO". Both are written even when only one changed, so each field
		// must already hold the current value.
		User user = mApplication.getLoginUser();
		user.setNickName(nick);
		user.setHeadUrl(usericon);
		SharedPreferencesUtil.putString(this, "USER_INFO", JSON.toJSONString(user));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.img_head:
			// Both the head picture and its row open the same camera-or-gallery popup.
			animUtils.initPopupWindowPhoto();
			break;
		case R.id.linear_top_head:
			animUtils.initPopupWindowPhoto();
			break;
		case R.id.linear_nickname:
			// The current nick is passed so the popup starts from it; the edited text comes back
			// through takeEditContent.
			mPopUtils.initPopupWindowEdit(view, "昵称", nick, false);
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request 1 is the camera, which wrote to the same temp.jpg that takePoto named; the file
		// is cropped only when the user confirmed the shot.
		case 1:
			if (resultCode == RESULT_OK) {
				File tempFile = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
				// cacheHeadPath is handed to the crop step, and the request 3 branch later decodes
				// the picture from that same path.
				ModUtils.startPhotoZoom(this, Uri.fromFile(tempFile), cacheHeadPath);
			}
			break;
		// Request 2 is the gallery pick, and its content URI is cropped. Here a missing data
		// intent, not the result code, means nothing was chosen.
		case 2:
			if (data != null) {
				ModUtils.startPhotoZoom(this, data.getData(), cacheHeadPath);
			}
			break;
		// Request 3 is the crop result; the picture itself is read from cacheHeadPath, not from
		// the intent.
		case 3:
			if (data != null && data.getExtras() != null) {
				Bitmap photo = BitmapFactory.decodeFile(cacheHeadPath);
				if (photo == null) { // the crop wrote no readable picture
					break;
				}
				// The view gets its own decode, so recycling photo further down does not affect
				// what is shown.
				img_head.setImageBitmap(BitmapFactory.decodeFile(cacheHeadPath));
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				// The picture is compressed as JPEG at quality 50, and the Base64 text of those
				// bytes goes into img, which updateUserIcon sends.
				photo.compress(Bitmap.CompressFormat.JPEG, 50, outstream);
				img = Base64.encodeToString(outstream.toByteArray(), Base64.DEFAULT);
				// Only the encoded string is needed from here on, so the bitmap's memory is
				// released.
				if (!photo.isRecycled()) {
					photo.recycle();
					System.gc();
				}
				updateUserIcon();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 更新用户头像
	 */
	private void updateUserIcon() {
		loadingDialog.show();
		ApiClient apiClient = new ApiClient();
		apiClient.updateUserIcon(userid, img, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					boolean result = response.getBoolean("success");
					if (result) {
						// The server returns the new head path in "obj". It becomes usericon, and
						// the cache for its full URL is cleared so later loads fetch the new
						// picture.
						usericon = response.getString("obj");
						FinalBitmap finalBit = FinalBitmap.create(UserInfoActivity.this);
						finalBit.clearCache(Constants.BASE_SERVICE_URL + usericon);
						MessageDao msgDao=new MessageDao(UserInfoActivity.this);
						// Stored messages for this username are given the new icon path as well.
						msgDao.updateIcon(mApplication.getLoginUser().getUsername(), usericon);
						updataLocalCache();
						T.showShort(response.getString("msg"));
					} else {
						T.showShort(response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFinish() {
				loadingDialog.dismiss();
				super.onFinish();
			}
		});
	}

	
	/**
	 * 更新用户昵称
	 */
	private void updateUserNick() {
		// By the time this runs, takeEditContent has already stored and shown the new nick; the
		// request asks the server to accept it.
		loadingDialog.show();
		ApiClient apiClient = new ApiClient();
		apiClient.updateUserNickname(userid, nick, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					boolean result = response.getBoolean("success");
					if (result) {
						// The local cache and the message database change only when the server
						// reports success.
						updataLocalCache();
						MessageDao msgDao=new MessageDao(UserInfoActivity.this);
						msgDao.updateNick(mApplication.getLoginUser().getUsername(), nick);
						T.showShort(response.getString("msg"));
					} else {
						T.showShort(response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFinish() {
				loadingDialog.dismiss();
				super.onFinish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void takeEditContent(String content) {
		// Receives the edited nickname from the PopUtils popup and sends it to the server right
		// away.
		nick = content;
		setting_nickname.setText(nick);
		updateUserNick();
	}

	/**
	 * This callback and the other empty ones below are required by the listener interfaces and do
	 * nothing on this screen.
	 */
	@Override
	public void takeCycleSet(String content) {

	}

	@Override
	public void takeCycleTip(Boolean confirm) {

	}

	@Override
	public void selectFromPhone() {
		// Opens an image picker on external media; the chosen picture comes back under request
		// code 2.
		Intent intent = new Intent("android.intent.action.PICK", null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, 2);
	}

	@Override
	public void selectHeit(String content) {

	}

	@Override
	public void selectbirthDay(String content) {

	}

	@Override
	public void takePoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full-size picture to temp.jpg on external storage, and request 1
		// reads that same file back.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
		startActivityForResult(intent, 1);
	}

	@Override
	public void selectTiXing(int whichofday, String content) {

	}

	@Override
	public void takeSelect(String content) {
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		new ImmersedNotificationBar(this).setStateBarColor(getResources().getColor(R.color.title_background));
	}
}
