/*
 * Shows and edits the profile of the child tied to the current watch in SafeHeroApplication.user.
 * Local watch fields and an asynchronous server lookup by watch id fill the screen. Edits come
 * back either through popup callbacks (takeEditContent, takeCycleSet, selectbirthDay,
 * takeCycleTip, selectFromPhone, takePoto) or through onActivityResult, and each then runs the
 * matching ApiClient update behind loadingDialog. Successful updates write into the shared User
 * object, and some persist it as JSON under USER_INFO and broadcast a refresh action. onClick must
 * set the isNic and isRelation flags before the shared edit popup returns, because takeEditContent
 * uses them to decide which field the text replaces.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.domain.Watch;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.fragment2.MapFragment2;
import com.dorvivex.safehero.receiver.ShxUpdateUserTagAndAliaseReceiver;
import com.dorvivex.safehero.service.ApiClient;
import com.dorvivex.safehero.utils.AnimUtils;
import com.dorvivex.safehero.utils.DateUtils;
import com.dorvivex.safehero.utils.ModUtils;
import com.dorvivex.safehero.utils.PopUtils;
import com.dorvivex.safehero.utils.SharedPreferencesUtil;
import com.dorvivex.safehero.utils.T;
import com.dorvivex.safehero.view.CircleImageView;
import com.dorvivex.safehero.view.CustomDialog;
import com.dorvivex.safehero.view.ImmersedNotificationBar;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both popup listener interfaces, so this one activity receives text, relation,
 * confirm, birthday and photo-source choices from PopUtils and AnimUtils.
 */
public class ChildInfoActivity extends FragmentActivity implements
		View.OnClickListener, PopUtils.selectInfoListener,AnimUtils.selectInfoListener{
	private PopUtils mPopUtils;
	private ImageButton image_back;
	private LinearLayout linear_top_head;//宝贝头像
	private LinearLayout linear_watchnum; // 手表号码
	private LinearLayout linear_qr;//二维码
	private LinearLayout linear_relation, linear_nickname, linear_birth,
			linear_sex, linear_height, linear_weight; // 与备宝的关系
	private TextView setting_nickname, setting_birth, setting_high, setting_weight,
			 setting_watch,setting_relation,setting_sex; // 宝贝昵称
	private CircleImageView img_head; // /宝贝头像
	private Button btn_cancel;
	/**
	 * loadingDialog is shared by every update request: it is shown before the request and
	 * dismissed in onFinish. qrDialog is built once at 300 by 450 and reused each time the QR row
	 * is tapped.
	 */
	private CustomDialog loadingDialog, qrDialog;
	View view;
	/**
	 * Crop output file, computed once when the class loads; case 3 of onActivityResult reads the
	 * picture back from this path rather than from the result intent.
	 */
	public static final String cacheHeadPath= Environment.getExternalStorageDirectory().getPath()+"/cacheHead.png";
	
	private String watch_no; // 手表号码
	private String relationShip; // 与备宝关系
	/**
	 * Base64 text of the cropped head picture, filled in case 3 and sent by updateBadyIcon.
	 */
	private String img; // 宝贝头像
	private AnimUtils animUtils;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * updateBadyInfo always sends nickname, birthday, gender, height and weight together, so
	 * editing one field resends the current values of the others; until getBadyInfoByWatchid
	 * answers, those values are still null.
	 */
	private String badynick, birthday, gender,height,  weight,watchid,
			userType, badyicon;
	private boolean isNic=false;//是不是点的是昵称
	private boolean isRelation=false;//是不是点的是关系（自定义关系也由编辑框返回）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated root is kept in a field because the PopUtils popups are given it as their
		// anchor view.
		view = View.inflate(this, R.layout.activity_set_childdetail,
				null);
		// Registration here is undone in onDestroy; finishActivities in updataLocalWatch works on
		// this list to close the screens together.
		SafeHeroApplication.getInstance().activities.add(this);
		setContentView(view);
		// initView must run first, since initData hides btn_cancel and writes into the text views
		// it looks up.
		initView();
		initData();
	}

	public void initView() {
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		mPopUtils = new PopUtils(this);
		mPopUtils.setSelectInfoListener(this);
		animUtils =new AnimUtils(this);
		animUtils.setSelectInfoListener(this);
		loadingDialog = new CustomDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		// Dialog built from the pop_qr layout; initTipWindow finds its views by id on every call.
		qrDialog = new CustomDialog(ChildInfoActivity.this, 300, 450,
				R.layout.pop_qr, R.style.Theme_dialog);
		qrDialog.setCanceledOnTouchOutside(false);
		image_back = (ImageButton) findViewById(R.id.image_back);
		linear_top_head = (LinearLayout) findViewById(R.id.linear_top_head);
		linear_watchnum = (LinearLayout) findViewById(R.id.linear_watch); // 手表号码
		linear_nickname = (LinearLayout) findViewById(R.id.linear_nickname);// 宝贝昵称
		linear_qr= (LinearLayout) findViewById(R.id.linear_qr);// 二维码
		linear_birth = (LinearLayout) findViewById(R.id.linear_birth);// 宝贝生日
		linear_sex = (LinearLayout) findViewById(R.id.linear_sex); // 性别
		linear_height = (LinearLayout) findViewById(R.id.linear_height);// 身高
		linear_weight = (LinearLayout) findViewById(R.id.linear_weight); // 体重
		linear_relation = (LinearLayout) findViewById(R.id.linear_relation); // 与手表人关系
		img_head = (CircleImageView) findViewById(R.id.img_head);// 宝贝头像
		setting_nickname = (TextView) findViewById(R.id.setting_nickname);// 昵称
		setting_birth = (TextView) findViewById(R.id.setting_birth); // 生日
		setting_sex = (TextView) findViewById(R.id.setting_sex);// 性别
		setting_high = (TextView) findViewById(R.id.setting_high);// 身高
		setting_weight = (TextView) findViewById(R.id.setting_weight); // 体重
		setting_relation = (TextView) findViewById(R.id.setting_relation); // 关系
		setting_watch= (TextView) findViewById(R.id.setting_watch);//手表号码
		btn_cancel = (Button) findViewById(R.id.btn_cancel); //解除绑定
		// img_head and linear_top_head lead to the same photo popup in onClick.
		img_head.setOnClickListener(this);
		linear_watchnum.setOnClickListener(this);
		image_back.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		linear_top_head.setOnClickListener(this);
		linear_qr.setOnClickListener(this);
		linear_nickname.setOnClickListener(this);
		linear_birth.setOnClickListener(this);
		linear_sex.setOnClickListener(this);
		linear_height.setOnClickListener(this);
		linear_weight.setOnClickListener(this);
		linear_relation.setOnClickListener(this);
	}

	/**
	 * 获取宝贝信息，并显示
	 */
	private void initData() {
		// All ids come from the current watch of the application-wide user, so a null watch here
		// would throw before anything is shown.
		watchid=SafeHeroApplication.user.getWatch().getWatchid();
		userType=SafeHeroApplication.user.getWatch().getUsertype();
		// The same "1" usertype that hides the unbind button is what unlocks most edit rows in
		// onClick and vail.
		if ("1".equals(userType)) {
			btn_cancel.setVisibility(View.GONE);
		}
		watch_no=SafeHeroApplication.user.getWatch().getWatchphonenumber();
		setting_watch.setText(watch_no);
		//获取宝贝信息
		getBadyInfoByWatchid();
		relationShip=SafeHeroApplication.user.getWatch().getRelationship();
		// The literal text "null" is treated the same as a missing relation, so the row shows an
		// empty string.
		if(relationShip==null||"null".equals(relationShip)){
			relationShip="";
		}
		badyicon=SafeHeroApplication.user.getWatch().getBadyicon();
		setting_relation.setText(relationShip);
		// The stored icon is a path appended to BASE_SERVICE_URL; an empty or "null" value, or a
		// failed load, leaves the default head picture.
		if (!TextUtils.isEmpty(badyicon) && !badyicon.equals("null")) {
			imageLoader.displayImage(Constants.BASE_SERVICE_URL + badyicon, img_head,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							img_head.setImageResource(R.drawable.default_head_big);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {

						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
		} else {
			img_head.setImageResource(R.drawable.default_head_big);
		}
	}
	/**
	 * 更新user对象
	 */
	private void updataLocalCache(){
		// Mutates the shared User in place and then saves the whole object as JSON under
		// USER_INFO. Only birthday, icon, nickname and relation are copied; gender, height and
		// weight are not, and the birthday goes on the user rather than the watch.
		User user =SafeHeroApplication.user;
		Watch watch = user.getWatch();
		user.setBirth(birthday);
		watch.setBadyicon(badyicon);
		watch.setBadynick(badynick);
		watch.setRelationship(relationShip);
		user.setWatch(watch);
		SharedPreferencesUtil.putString(ChildInfoActivity.this, "USER_INFO",
				JSON.toJSONString(user));
	}
	/**
	 * 更新手表号码
	 */
	private void updataLocalWatchNum(){
		// Only the in-memory watch object gets the new number; this method writes nothing to
		// SharedPreferences.
		User user =SafeHeroApplication.user;
		Watch watch = user.getWatch();
		watch.setWatchphonenumber(watch_no);
	}
	/**
	 * 获取宝贝信息
	 */
	private void getBadyInfoByWatchid(){
		// All five getString calls run before any text is set, so if one key is missing the
		// JSONException leaves every row unchanged, though fields read before the missing key are
		// already assigned.
		new ApiClient().getBadyInfoByWatchid(watchid, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					badynick=response.getString("badynick");
					birthday=response.getString("badybirthday");
					gender=response.getString("badysex");
					height=response.getString("badyheight");
					weight=response.getString("badyweight");
					setting_nickname.setText(badynick);
					setting_birth.setText(birthday);
					setting_sex.setText(gender);
					// Units are added only for display; the height and weight fields keep the bare
					// number strings that updateBadyInfo sends.
					setting_high.setText(height+" 厘米");
					setting_weight.setText(weight+" 公斤");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			}
			
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.linear_sex: // 宝贝性别
			vail();
			break;
		case R.id.img_head: // 宝贝头像
			if ("1".equals(userType)) {
				animUtils.initPopupWindowPhoto();
			}
			break;
		case R.id.linear_top_head: // 宝贝头像
			if ("1".equals(userType)) {
				animUtils.initPopupWindowPhoto();
			}
			break;
		case R.id.linear_nickname: // 宝贝昵称
			if ("1".equals(userType)) {
				isNic=true;
				isRelation=false;
				// Nickname and watch number share one edit popup; the flags set just above tell
				// takeEditContent which one the returned text belongs to.
				mPopUtils.initPopupWindowEdit(view,
						"宝贝昵称", badynick,false);
			}
			break;

		case R.id.linear_watch: // 手表号码
			if ("1".equals(userType)) {
				isNic=false;
				isRelation=false;
				mPopUtils.initPopupWindowEdit(view,
						"手表号码", watch_no,true);
			}
			break;
		case R.id.linear_qr: //二维码
			// The QR code encodes the watch's sn, not its phone number or id.
			initTipWindow("二维码", SafeHeroApplication.user.getWatch().getSn());
			break;

		case R.id.linear_birth: // 宝贝生日
			if ("1".equals(userType)) {
				// A "null" birthday is replaced by today's date string before the picker opens,
				// and the field itself keeps that replacement.
				birthday = ("null".equals(birthday) ? DateUtils
						.DateToDayString(new Date()) : birthday);
				animUtils.initPopuptWindowBirthday(birthday);
			}
			break;

		case R.id.linear_height: // 宝贝身高与体重
			vail();
			break;
		case R.id.linear_weight: // 宝贝身高与体重
			vail();
			break;
		case R.id.linear_relation: // 与手表关系
			// Unlike the other edit rows, the relation row has no usertype check. isRelation
			// routes a custom relation typed in the edit popup to takeCycleSet.
			isRelation=true;
			mPopUtils.initPopupWindowRelation(view, relationShip,
					"child");
			break;
		case R.id.btn_cancel://取消关注
			User user = SafeHeroApplication.getInstance()
					.getLoginUser();
			// Unbinding is refused while MapFragment2.operation is anything other than FINISH; the
			// message names the child by the watch's nickname.
			if (MapFragment2.operation != MapFragment2.Operation.FINISH) {
				T.showShort("【"+user.getWatch().getBadynick()+"】手表正在处理其它操作，请稍候取消关注");
				break;
			}
			// The answer to this confirm popup comes back through takeCycleTip.
			mPopUtils.initPopupWindowTip(view,"取消后，您将无法查看手表的信息，是否确定取消关注？");
			break;
		default:
			break;
		}
	}
	/**
	 * 验证权限
	 */
	void vail(){
		// Sex, height and weight are edited on UpdateBabyInfoActivity, which receives the current
		// strings; its result returns under request code 100.
		if ("1".equals(userType)) {
			Intent i=new Intent();
			i.setClass(this, UpdateBabyInfoActivity.class);
			i.putExtra("gender", gender);
			i.putExtra("height", height);
			i.putExtra("weight", weight);
			startActivityForResult(i, 100);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 1 is the camera, 2 is a gallery pick, 3 is the finished crop and 100 is
		// the baby info screen.
		switch (requestCode) {
			case 1:// 拍摄图片
				// The camera writes temp.jpg at the path set in takePoto, and cropping then starts
				// on that same file.
				if (resultCode == RESULT_OK) {
					ModUtils.startPhotoZoom(this,Uri.fromFile(new File(Environment.getExternalStorageDirectory()
							+ "/temp.jpg")),cacheHeadPath);
				}
				break;
			case 2:// 本地获取头像
				// A gallery pick is judged only by non-null data, since a cancelled pick returns
				// none.
				if (data != null){
					ModUtils.startPhotoZoom(this, data.getData(),cacheHeadPath);
				}
				break;
			case 3: //裁剪完毕
				if (data != null && data.getExtras() != null) {
					Bitmap photo = BitmapFactory.decodeFile(cacheHeadPath);
					if (photo == null) { // the crop wrote no readable picture
						break;
					}
					img_head.setImageBitmap(BitmapFactory.decodeFile(cacheHeadPath));
					ByteArrayOutputStream outstream = new ByteArrayOutputStream();
					// JPEG at quality 50. Base64.DEFAULT wraps the output with line breaks, and
					// that text is exactly what updateBadyIcon uploads.
					photo.compress(Bitmap.CompressFormat.JPEG, 50, outstream);
					img = Base64.encodeToString(outstream.toByteArray(), Base64.DEFAULT);
					// Recycling is possible because img_head shows a separately decoded bitmap, so
					// freeing photo does not blank the view.
					if (!photo.isRecycled()) { // 回收图片
					    photo.recycle();
					    System.gc();
					}
					updateBadyIcon();
				}
				break;
			//修改宝贝信息
			case 100:
				if(resultCode==RESULT_OK&&data!=null){
					gender=data.getStringExtra("gender");
					// The float becomes text and is cut at the dot: 120.5f gives "120.5", then
					// "120"; a missing extra gives 20.0f and "20". Weight keeps its decimal, so
					// 25.0f is sent as "25.0".
					height=data.getFloatExtra("height", 20.00f)+"";
					height=height.substring(0,height.indexOf("."));
					weight=data.getFloatExtra("weight", 0)+"";
					setting_sex.setText(gender);
					setting_high.setText(height+" 厘米");
					setting_weight.setText(weight+" 公斤");
					updateBadyInfo();
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 更新宝贝头像
	 */
	private void updateBadyIcon() {
		// The server returns the stored icon path in "obj"; that path replaces badyicon before the
		// cache is saved and the icon-change action is broadcast.
		loadingDialog.show();
		new ApiClient().updateBadyIcon(watchid, img,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// The server's "msg" is shown whether success is true or false.
							if (response.getBoolean("success")) {
								badyicon=response.getString("obj");
								updataLocalCache();
								Intent intent=new Intent("com.dorvivex.safehero.receiver.RefreshUIAction");
								intent.putExtra("action", "CHANGE_WATCH_BABYICON_ACTION");
								sendBroadcast(intent);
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
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

						super.onFailure(statusCode, headers, responseString, throwable);
					}

					@Override
					public void onFinish() {
						// Runs after success and failure alike, so the dialog never stays open
						// after a request ends.
						loadingDialog.dismiss();
						super.onFinish();
					}
				});
	}
	/**
	 * 修改宝贝信息
	 */
	private void updateBadyInfo(){
		loadingDialog.show();
		// Used for nickname, birthday and the sex, height and weight screen alike, and always
		// sends all five current values.
		new ApiClient().updateBadyInfo(watchid,badynick,birthday,gender,height, weight, new JsonHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if (response.getBoolean("success")) {
						updataLocalCache();
						Intent intent=new Intent("com.dorvivex.safehero.receiver.RefreshUIAction");
						// Every baby-info change, including birthday and sex, broadcasts the
						// nickname action.
						intent.putExtra("action", "CHANGE_WATCH_NICKNAME_ACTION");
						sendBroadcast(intent);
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
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {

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
	 * 更新手表号码
	 */
	private void updateWatchPhonenumber(){
		loadingDialog.show();
		// The phone number is updated by the watch's sn rather than by watchid, and success reuses
		// the nickname refresh action.
		new ApiClient().updateWatchPhonenumber(SafeHeroApplication.user.getWatch().getSn(),watch_no, new JsonHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if (response.getBoolean("success")) {
						updataLocalWatchNum();
						Intent intent=new Intent("com.dorvivex.safehero.receiver.RefreshUIAction");
						intent.putExtra("action", "CHANGE_WATCH_NICKNAME_ACTION");
						sendBroadcast(intent);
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
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {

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
	 * 更改与备宝的关系
	 */
	private void updateRelationship() {
		loadingDialog.show();
		// The relation is stored per user and watch pair. On success the cache is saved silently,
		// with no message and no broadcast.
		new ApiClient().updateRelationship(
				SafeHeroApplication.user.getUserid(), watchid, relationShip,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							if (response.getBoolean("success")) {
								updataLocalCache();
							} else {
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
						loadingDialog.dismiss();
						super.onFinish();
					}

				});
	}
	/**
	 * 显示二维码
	 * @param tip
	 * @param code
	 */
	private void initTipWindow(String tip, String code) {
		// Views are looked up on every call, and the close listener is set again each time the
		// dialog opens.
		TextView popupwindows_name = (TextView) qrDialog.findViewById(R.id.popupwindows_name);
        TextView imei_name = (TextView) qrDialog.findViewById(R.id.imei_name);
        Button btn_cancel = (Button) qrDialog.findViewById(R.id.btn_cancel);
        ImageView qr_img = (ImageView) qrDialog.findViewById(R.id.qr_img);
        popupwindows_name.setText(tip);
        // The caption reads the number from the shared user's watch, not from the watch_no field
        // edited on this screen.
        imei_name.setText("扫描二维码来绑定宝贝手表\n手表号码:"+SafeHeroApplication.user.getWatch().getWatchphonenumber());
		try {
			// If encoding throws, the image view keeps whatever bitmap it had before.
			qr_img.setImageBitmap(createQRCode(code));
		} catch (WriterException e) {
			e.printStackTrace();
		}
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qrDialog.dismiss();
            }
        });

        qrDialog.show();
	}
	/**
	 * 二维码生产
	 * @param content
	 * @return
	 * @throws WriterException
	 */
	public Bitmap createQRCode(String content) throws WriterException {
		// 生成二维矩阵,编码时要指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
		BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, 250, 250);                
		// The size is read back from the matrix instead of repeating 250, so the bitmap always
		// matches what the encoder produced.
		int width = matrix.getWidth();                
		int height = matrix.getHeight();                
		// 二维矩阵转为一维像素数组,也就是一直横着排了                
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {                
			for (int x = 0; x < width; x++) {                        
				if (matrix.get(x, y)) {                                
					// Set modules become opaque black and unset ones opaque white, both with full
					// alpha in ARGB_8888.
					pixels[y * width + x] = 0xff000000;                        
				}else{
					pixels[y * width + x] = 0xffffffff;     
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The stride equals the width because each row was packed with no padding.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);        
		return bitmap;
	}
	/**
	 * 删除共同关注
	 */
	private void removeCommUser(String userid,String watchid){
		loadingDialog.show();
		try {
			new ApiClient().removeCommUser(userid, watchid, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					loadingDialog.dismiss();
					try {
						if(response.getBoolean("success")){
							updataLocalWatch();
							// An explicit broadcast to ShxUpdateUserTagAndAliaseReceiver follows a
							// successful unbind.
							sendBroadcast(new Intent(ChildInfoActivity.this, ShxUpdateUserTagAndAliaseReceiver.class));
							T.showShort("取消关注成功");
						}else{
							T.showShort(response.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, response);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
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
	 * 更新本地手表信息
	 */
	private void updataLocalWatch(){
		// With more than one watch the bound one is dropped and this screen closes; with one or
		// none the user is left with no watch and sent to SysSettingActivity.
		User user = SafeHeroApplication.user;
		List<Watch> watchs=user.getWatchs();
		if(watchs.size()>1){
			//移除一个手表
			for (Watch watch : watchs) {
				if(watchid.equals(watch.getWatchid())){
					watchs.remove(watch);
					break;
				}
			}
			//取第一个手表作为默认
			user.setWatch(watchs.get(0));
			user.setWatchs(watchs);
			SafeHeroApplication.getInstance().setUser(user);
			SharedPreferencesUtil.putString(ChildInfoActivity.this, "USER_INFO",
					JSON.toJSONString(user));
			sendBroadcast(new Intent("com.dorvivex.safehero.receiver.RefreshUIAction"));
			finish();
		}else{
			//清空所有手表
			watchs.clear();
			user.setWatch(null);
			user.setWatchs(watchs);
			SafeHeroApplication.getInstance().setUser(user);
			SharedPreferencesUtil.putString(ChildInfoActivity.this, "USER_INFO",
					JSON.toJSONString(user));
			T.showShort("没有绑定的手表了，请您绑定手表");
			SafeHeroApplication.getInstance().finishActivities();
			startActivity(new Intent(ChildInfoActivity.this, SysSettingActivity.class));
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back only finishes this screen.
		finish();
	}
	
	@Override
	public void takeEditContent(String content) {
		// isRelation and isNic are set by whichever row opened the shared edit popup: the relation
		// row (its custom choice), the nickname row or the watch number row. They decide which field
		// the entered text replaces and which request is sent.
		if(isRelation){
			takeCycleSet(content);
		}else if(isNic){
			badynick=content;
			setting_nickname.setText(badynick);
			updateBadyInfo();//更新宝贝信息
		}else{
			watch_no=content;
			setting_watch.setText(watch_no);
			updateWatchPhonenumber();
		}
	}

	@Override
	public void takeCycleSet(String relation) {
		// Reached from the relation popup directly, or through takeEditContent when a custom
		// relation was typed.
		relationShip=relation;
		setting_relation.setText(relationShip);
		updateRelationship();//更改亲属关系
	}

	@Override
	public void takeCycleTip(Boolean confirm) {
		if(confirm){
			// The ids come from getLoginUser() rather than from this activity's watchid field.
			removeCommUser(SafeHeroApplication.getInstance()
					.getLoginUser().getUserid(),
					SafeHeroApplication.getInstance()
					.getLoginUser().getWatch()
					.getWatchid());
		}
	}

	@Override
	public void selectFromPhone() {
		// The picked image returns under request code 2 and goes on to cropping.
		Intent intent = new Intent("android.intent.action.PICK", null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, 2);
	}

	@Override
	public void selectHeit(String content) {
		
	}

	@Override
	public void selectbirthDay(String birth) {
		// The picker's date replaces the birthday, and the whole baby-info set is resent.
		birthday=birth;
		setting_birth.setText(birthday);
		updateBadyInfo();//更新宝贝信息
	}

	@Override
	public void takePoto() {
		// The result returns under request code 1, and the temp.jpg file named here matches the
		// path that case 1 crops.
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");  
        // 设置系统相机拍摄照片完成后图片文件的存放地址  
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));  
        startActivityForResult(intent, 1);  
		
	}

	@Override
	public void selectTiXing(int whichofday, String content) {
		
	}

	@Override
	public void takeSelect(String content) {
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate.
		SafeHeroApplication.getInstance().activities.remove(this);		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The status bar color is applied again on each resume, not only once in onCreate.
		ImmersedNotificationBar notificationBar = new ImmersedNotificationBar(this);
		notificationBar.setStateBarColor(getResources().getColor(R.color.title_background));

	}
}
