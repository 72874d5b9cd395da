/*
 * Acts as the process-wide Application object. onCreate sets up push messaging, crash reporting, a
 * version-check service and several lookup tables, then stores this instance in a static field
 * that any code can reach through getInstance. Login data flows from ApiClient's response into
 * cacheSaveUserInfo, which builds a User with its watches, saves it as JSON under "USER_INFO" and
 * sets the static user. getLoginUser later restores that user from the JSON, and logout erases it
 * along with the saved credentials and current SN. Icon lookups go through lazily filled maps that
 * turn relationship names, avatar paths and numeric codes into drawable IDs or image paths, each
 * falling back to a default when the key is absent.
 */
package com.dorvivex.safehero;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.domain.Watch;
import com.seltador.etshx2.R;
import com.dorvivex.safehero.data.AlarmTime;
import com.dorvivex.safehero.data.Model;
import com.dorvivex.safehero.service.ApiClient;
import com.dorvivex.safehero.service.CheckVersionService;
import com.dorvivex.safehero.utils.SharedPreferencesUtil;
import com.dorvivex.safehero.view.LockPatternUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 程序入口类
 */
@ReportsCrashes(formKey = "", mode = ReportingInteractionMode.SILENT)
public class SafeHeroApplication extends Application {
	/**
	 * Created in onCreate and handed out by getLockPatternUtils; null until onCreate has run.
	 */
	private LockPatternUtils mLockPatternUtils;
	private ImageLoadingListener animateFirstListener;

	public static int NUM = 20;

	/**
	 * 语音文件存放路径
	 */
	public final static String VOICE_PATH = Environment
			.getExternalStorageDirectory() + "/voice/";

	// 创建语音文件目录
	static {
		// Runs once when the class loads, before onCreate; mkdir makes only the final folder, so
		// it succeeds only when the external storage root already exists.
		File file = new File(VOICE_PATH);
		if (!file.exists()) {
			file.mkdir();
		}
	}

	public static final int NUM_PAGE = 5;

	/**
	 * Preference keys for the saved credentials; setUserName and setPassword write them, logout
	 * removes both, and isLogined reads only the username entry.
	 */
	private static final String PREF_USERNAME = "username";
	private static final String PREF_PWD = "pwd";
	
	/**
	 * 栈
	 */
	public List<Activity> activities = new ArrayList<Activity>();

	/**
	 * Image-loader listener that fades a bitmap in the first time its URI finishes loading and
	 * shows it directly on later loads.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so every listener returned by getAnimateFirstDisplayListener shares one record
		 * of shown URIs for the whole process; the synchronizedList wrapper makes each contains
		 * and add call thread safe on its own.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Example: the first completed load of a URI finds it absent, runs the 500 ms fade
				// and records it; a later load of the same URI finds it and skips the fade. A null
				// bitmap neither fades nor records the URI.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Built first so getLockPatternUtils has a value for any activity started after onCreate.
		this.mLockPatternUtils = new LockPatternUtils(this);
		
		// 极光推送
		JPushInterface.setDebugMode(false); // 关闭调试日志
		JPushInterface.init(this); // 初始化

		// 程序入口
		mApplication = this;
		// 运行错误日志收集
		ACRA.init(this);
		// Replaces the default report sender so silent crash reports go to ExceptionSender with
		// this context; it comes after ACRA.init, which sets up the error reporter it configures.
		ACRA.getErrorReporter().setReportSender(new ExceptionSender(this));

		// 开启服务 检查版本更新
		startService(CheckVersionService.newCheckVersionService());

		// 初始化表情数
		initFaceMap();
		// 初始化图标映射
		initObjectIconMap();
		// Only the menu-icon and head-icon maps are filled here; the avatar-code, URL and
		// numeric-icon maps are built on their first lookup.
		initHeadIconMap();
	}

	/**
	 * Set in onCreate; getInstance returns null to any caller that runs before that.
	 */
	private static SafeHeroApplication mApplication;

	public static SafeHeroApplication getInstance() {
		return mApplication;
	}
	
	// 登陆
	public void login(String account, String pwd, JsonHttpResponseHandler loginCallBack) {
		// A new ApiClient is made for each call, and the result or error arrives only through
		// loginCallBack.
		ApiClient apiClient = new ApiClient();
		apiClient.login(account, pwd, loginCallBack);
	}
	
	// 缓存登录后的用户信息
	public void cacheSaveUserInfo(JSONObject response) {
		User user = new User();
		
		// Expects the shape obj.user plus obj.userWatchs; optString yields an empty string for a
		// missing field, so absent values become "" rather than null.
		JSONObject userJson = response.optJSONObject("obj").optJSONObject("user");
		user.setNickName(userJson.optString("nickname"));
		user.setAccount(userJson.optString("mobilenumber"));
		user.setUsername(userJson.optString("mobilenumber"));
		user.setUserid(userJson.optString("userid"));
		user.setHeadUrl(userJson.optString("iconurl"));
		
		// 关注手表列表
		JSONArray watchArr = response.optJSONObject("obj").optJSONArray("userWatchs");
		List<Watch> watchlist = new ArrayList<Watch>();
		// SN号
		String curSn = SharedPreferencesUtil.getString(getApplicationContext(),"curSn");
		int length = watchArr.length();
		// When the array is empty the user gets an empty watch list and no current watch.
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				JSONObject watchjson = watchArr.optJSONObject(i);
				Watch watch = new Watch();
				watch.setSn(watchjson.optString("sn"));
				watch.setNumbersource(watchjson.optString("numbersource"));
				watch.setWatchid(watchjson.optString("watchid"));
				watch.setRelationship(watchjson.optString("relationship"));
				watch.setUsertype(watchjson.optString("usertype"));
				watch.setBadynick(watchjson.optString("badynick"));
				watch.setBadyicon(watchjson.optString("badyicon"));
				watch.setUsericon(watchjson.optString("usericon"));
				watch.setWatchphonenumber(watchjson.optString("watchphonenumber"));
				// 手表版本
				watch.setWatchVersion(watchjson.optString("watchVersion"));
				watchlist.add(watch);
				
				// A watch whose SN matches the saved one wins, and a match at a later index
				// overwrites the index-0 choice. Example: saved SN "B" with watches A, B, C sets A
				// at i=0, then B at i=1, and C leaves it alone. Saved SN "Z" leaves A current, and
				// with no saved SN the first watch is used.
				if (!"".equals(curSn)) { // 将保存的SN号作为当前SN号
					if (watch.getSn().equals(curSn)) {
						user.setWatch(watch);
					} else if (i == 0) {
						user.setWatch(watch);
					}
				} else {// 默认设置第一个为当前手表
					if (i == 0) {
						user.setWatch(watch);
					}
				}
			}
		}
		user.setWatchs(watchlist);
		
		// Saved as fastjson text under "USER_INFO", the key getLoginUser parses back after a
		// restart and logout removes.
		SharedPreferencesUtil.putString(SafeHeroApplication.this, "USER_INFO", JSON.toJSONString(user));
		// Puts the user in the static field, so getLoginUser returns this object without reading
		// preferences again.
		SafeHeroApplication.getInstance().setUser(user);
	}
	
	/**
	 * 关闭程序时，出栈。
	 */
	public void finishActivities() {
		// Finishes each activity that other code has added to the activities list; entries are not
		// removed here.
		for (int i = 0; i < activities.size(); i++) {
			Activity activity = activities.get(i);
			activity.finish();
		}
	}
	
	public PackageInfo getPackageInfo(){
		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		// A failed lookup yields an empty PackageInfo instead of null, so callers can read fields
		// such as versionCode without a null check and simply see defaults like 0.
		if (packageInfo == null)
			packageInfo = new PackageInfo();
		return packageInfo;
	}
	
	private DisplayImageOptions options;

	public DisplayImageOptions getOptions() {
		// Builds a new options object on every call and overwrites the field. One placeholder
		// covers loading, an empty URI and failure, and RGB_565 uses two bytes per pixel against
		// four for ARGB_8888.
		options = new DisplayImageOptions.Builder()
				// 设置图片下载期间显示的图片
				.showImageOnLoading(R.drawable.img_default)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.img_default)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.img_default)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				// 保留Exif信息
			    .considerExifParams(true)
				// 设置图片的解码类型
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		return options;
	}

	public ImageLoadingListener getAnimateFirstDisplayListener() {
		// Each call returns a new listener, but fade-in history is shared through the static
		// displayedImages list.
		this.animateFirstListener = new AnimateFirstDisplayListener();
		return animateFirstListener;
	}
	
	public boolean isLogined() {
		// Reads the saved username from preferences on each call, so the result follows
		// setUserName and logout at once.
		if (getUserName() == null || getUserName().equals("")) {
			return false;
		}
		
		return true;
	}

	private Map<String, Integer> mFaceMap = new LinkedHashMap<String, Integer>();
	public Map<String, Integer> getFaceMap() {
		// Returns null when the map is empty, which holds only before onCreate has run
		// initFaceMap.
		if (!mFaceMap.isEmpty()) {
			return mFaceMap;
		}
		return null;
	}
	
	/**
	 * Maps the 85 codes "/s001" to "/s085" to drawables of matching names; LinkedHashMap keeps
	 * this insertion order when iterated.
	 */
	private void initFaceMap() {
		mFaceMap.put("/s001", R.drawable.s001);
		mFaceMap.put("/s002", R.drawable.s002);
		mFaceMap.put("/s003", R.drawable.s003);
		mFaceMap.put("/s004", R.drawable.s004);
		mFaceMap.put("/s005", R.drawable.s005);
		mFaceMap.put("/s006", R.drawable.s006);
		mFaceMap.put("/s007", R.drawable.s007);
		mFaceMap.put("/s008", R.drawable.s008);
		mFaceMap.put("/s009", R.drawable.s009);
		mFaceMap.put("/s010", R.drawable.s010);
		mFaceMap.put("/s011", R.drawable.s011);
		mFaceMap.put("/s012", R.drawable.s012);
		mFaceMap.put("/s013", R.drawable.s013);
		mFaceMap.put("/s014", R.drawable.s014);
		mFaceMap.put("/s015", R.drawable.s015);
		mFaceMap.put("/s016", R.drawable.s016);
		mFaceMap.put("/s017", R.drawable.s017);
		mFaceMap.put("/s018", R.drawable.s018);
		mFaceMap.put("/s019", R.drawable.s019);
		mFaceMap.put("/s020", R.drawable.s020);
		mFaceMap.put("/s021", R.drawable.s021);
		mFaceMap.put("/s022", R.drawable.s022);
		mFaceMap.put("/s023", R.drawable.s023);
		mFaceMap.put("/s024", R.drawable.s024);
		mFaceMap.put("/s025", R.drawable.s025);
		mFaceMap.put("/s026", R.drawable.s026);
		mFaceMap.put("/s027", R.drawable.s027);
		mFaceMap.put("/s028", R.drawable.s028);
		mFaceMap.put("/s029", R.drawable.s029);
		mFaceMap.put("/s030", R.drawable.s030);
		mFaceMap.put("/s031", R.drawable.s031);
		mFaceMap.put("/s032", R.drawable.s032);
		mFaceMap.put("/s033", R.drawable.s033);
		mFaceMap.put("/s034", R.drawable.s034);
		mFaceMap.put("/s035", R.drawable.s035);
		mFaceMap.put("/s036", R.drawable.s036);
		mFaceMap.put("/s037", R.drawable.s037);
		mFaceMap.put("/s038", R.drawable.s038);
		mFaceMap.put("/s039", R.drawable.s039);
		mFaceMap.put("/s040", R.drawable.s040);
		mFaceMap.put("/s041", R.drawable.s041);
		mFaceMap.put("/s042", R.drawable.s042);
		mFaceMap.put("/s043", R.drawable.s043);
		mFaceMap.put("/s044", R.drawable.s044);
		mFaceMap.put("/s045", R.drawable.s045);
		mFaceMap.put("/s046", R.drawable.s046);
		mFaceMap.put("/s047", R.drawable.s047);
		mFaceMap.put("/s048", R.drawable.s048);
		mFaceMap.put("/s049", R.drawable.s049);
		mFaceMap.put("/s050", R.drawable.s050);
		mFaceMap.put("/s051", R.drawable.s051);
		mFaceMap.put("/s052", R.drawable.s052);
		mFaceMap.put("/s053", R.drawable.s053);
		mFaceMap.put("/s054", R.drawable.s054);
		mFaceMap.put("/s055", R.drawable.s055);
		mFaceMap.put("/s056", R.drawable.s056);
		mFaceMap.put("/s057", R.drawable.s057);
		mFaceMap.put("/s058", R.drawable.s058);
		mFaceMap.put("/s059", R.drawable.s059);
		mFaceMap.put("/s060", R.drawable.s060);
		mFaceMap.put("/s061", R.drawable.s061);
		mFaceMap.put("/s062", R.drawable.s062);
		mFaceMap.put("/s063", R.drawable.s063);
		mFaceMap.put("/s064", R.drawable.s064);
		mFaceMap.put("/s065", R.drawable.s065);
		mFaceMap.put("/s066", R.drawable.s066);
		mFaceMap.put("/s067", R.drawable.s067);
		mFaceMap.put("/s068", R.drawable.s068);
		mFaceMap.put("/s069", R.drawable.s069);
		mFaceMap.put("/s070", R.drawable.s070);
		mFaceMap.put("/s071", R.drawable.s071);
		mFaceMap.put("/s072", R.drawable.s072);
		mFaceMap.put("/s073", R.drawable.s073);
		mFaceMap.put("/s074", R.drawable.s074);
		mFaceMap.put("/s075", R.drawable.s075);
		mFaceMap.put("/s076", R.drawable.s076);
		mFaceMap.put("/s077", R.drawable.s077);
		mFaceMap.put("/s078", R.drawable.s078);
		mFaceMap.put("/s079", R.drawable.s079);
		mFaceMap.put("/s080", R.drawable.s080);
		mFaceMap.put("/s081", R.drawable.s081);
		mFaceMap.put("/s082", R.drawable.s082);
		mFaceMap.put("/s083", R.drawable.s083);
		mFaceMap.put("/s084", R.drawable.s084);
		mFaceMap.put("/s085", R.drawable.s085);
	}
	
	/**
	 * Removes both credentials, the cached user JSON and the saved current SN, then drops the
	 * in-memory user. After this isLogined is false and getLoginUser returns null until a new
	 * login is cached.
	 */
	public void logout(){
		SharedPreferencesUtil.remove(SafeHeroApplication.mApplication, PREF_USERNAME);
		SharedPreferencesUtil.remove(SafeHeroApplication.mApplication, PREF_PWD);
		SharedPreferencesUtil.remove(SafeHeroApplication.mApplication, "USER_INFO");
		SharedPreferencesUtil.remove(SafeHeroApplication.mApplication, "curSn");
		user = null;
		//关闭接收消息
		JPushInterface.stopPush(this);
	}
	/**
	 * Lookup tables filled on first use by the init methods below; each getter returns a default
	 * when its key is absent.
	 */
	private HashMap<String, Integer> HeadIcon;
	private HashMap<String, Integer> mObjectIcon;
	private HashMap<String, Integer> HeadIconInt;
	private HashMap<Integer, String> HeadIconUrl;
	private HashMap<Integer, Integer> HeadIntIcon;
	
	public int getHeadIcon(String key) {
		int value=R.drawable.relationship_type_0;
		// Builds the map through the singleton when it is still null or empty; once onCreate has
		// run, getInstance is this same object, so the field read below is the one just filled.
		if (SafeHeroApplication.getInstance().HeadIcon == null
				|| SafeHeroApplication.getInstance().HeadIcon.isEmpty()) {
			SafeHeroApplication.getInstance().HeadIcon = SafeHeroApplication
					.getInstance().initHeadIconMap();
		}
		// Unknown keys, such as an unlisted relationship name, yield the default
		// relationship_type_0 drawable.
		if (HeadIcon.containsKey(key)) {
			value = HeadIcon.get(key);
		}
		return value;
	}
	
	/**
	 * 根据名称获取展示图标
	 * @param key
	 * @return
	 */
	public int getObjectIconIcon(String key) {
		// Any menu title missing from the map gets icon_safety.
		int value=R.drawable.icon_safety;
		if (SafeHeroApplication.getInstance().mObjectIcon == null
				|| SafeHeroApplication.getInstance().mObjectIcon.isEmpty()) {
			SafeHeroApplication.getInstance().mObjectIcon = SafeHeroApplication
					.getInstance().initObjectIconMap();
		}
		if (mObjectIcon.containsKey(key)) {
			value = mObjectIcon.get(key);
		}
		return value;
	}

	/**
	 * Turns an avatar path or avatar name into a numeric code; example: "老年女像" gives 4, and
	 * getHeadIntIcon(4) then gives relationship_type_4.
	 */
	public int getHeadIconInt(String key) {
		int value=R.drawable.relationship_type_0;
		if (SafeHeroApplication.getInstance().HeadIconInt == null
				|| SafeHeroApplication.getInstance().HeadIconInt.isEmpty()) {
			SafeHeroApplication.getInstance().HeadIconInt = SafeHeroApplication
					.getInstance().initHeadIconIntMap();
		}
		if (HeadIconInt.containsKey(key)) {
			value = HeadIconInt.get(key);
		}
		return value;
	}
	
	/**
	 * Covers codes 0 to 6 only. Example: getHeadIconUrl(3) returns the relationship_type_3 path,
	 * while 7, the default code from getHeadIconInt, falls back to the relationship_type_0 path.
	 */
	public String getHeadIconUrl(int key) {
		String value="resource/image/head/relationship_type_0.png";
		if (SafeHeroApplication.getInstance().HeadIconUrl == null
				|| SafeHeroApplication.getInstance().HeadIconUrl.isEmpty()) {
			SafeHeroApplication.getInstance().HeadIconUrl = SafeHeroApplication
					.getInstance().initHeadIconUrlMap();
		}
		if (HeadIconUrl.containsKey(key)) {
			value = HeadIconUrl.get(key);
		}
		return value;
	}
	
	/**
	 * Codes 1 to 6 give relationship_type_1 to _6 and 7 gives relationship_type_0; 0 or any other
	 * code falls back to relationship_type_0 as well, so both default codes end on the same
	 * drawable.
	 */
	public int getHeadIntIcon(int key) {
		int value=R.drawable.relationship_type_0;
		if (SafeHeroApplication.getInstance().HeadIntIcon == null
				|| SafeHeroApplication.getInstance().HeadIntIcon.isEmpty()) {
			SafeHeroApplication.getInstance().HeadIntIcon = SafeHeroApplication
					.getInstance().initHeadIntIconMap();
		}
		if (HeadIntIcon.containsKey(key)) {
			value = HeadIntIcon.get(key);
		}
		return value;
	}
	
	private HashMap<String, Integer> initObjectIconMap() {
		// The guard builds the map only once, so the eager call from onCreate and later calls from
		// getObjectIconIcon all return the same instance.
		if (mObjectIcon != null && !mObjectIcon.isEmpty()) {
			return mObjectIcon;
		}
		mObjectIcon = new HashMap<String, Integer>();
		mObjectIcon.put("联系人", R.drawable.icon_people);
		mObjectIcon.put("免打扰", R.drawable.icon_disturb);
		mObjectIcon.put("红花榜", R.drawable.icon_flower);
		mObjectIcon.put("闹钟设置", R.drawable.icon_clock);
		mObjectIcon.put("定位模式", R.drawable.icon_location_set);
		mObjectIcon.put("话费查询", R.drawable.iconx_expenses);
		mObjectIcon.put("添加手表", R.drawable.icon_watch_add);
		mObjectIcon.put("系统设置", R.drawable.icon_system);
		mObjectIcon.put("其他设置", R.drawable.iocn_function);
		mObjectIcon.put("远程关机", R.drawable.icon_off);
		mObjectIcon.put("家庭成员", R.drawable.icon_people);
		mObjectIcon.put("安全区域", R.drawable.icon_safety);
		mObjectIcon.put("调节音量", R.drawable.icon_sound);
		return mObjectIcon;
	}
	
	private HashMap<Integer, String> initHeadIconUrlMap() {
		if (HeadIconUrl != null && !HeadIconUrl.isEmpty()) {
			return HeadIconUrl;
		}
		HeadIconUrl = new HashMap<Integer, String>();
		HeadIconUrl.put(0, "resource/image/head/relationship_type_0.png");
		HeadIconUrl.put(1, "resource/image/head/relationship_type_1.png");
		HeadIconUrl.put(2, "resource/image/head/relationship_type_2.png");
		HeadIconUrl.put(3, "resource/image/head/relationship_type_3.png");
		HeadIconUrl.put(4, "resource/image/head/relationship_type_4.png");
		HeadIconUrl.put(5, "resource/image/head/relationship_type_5.png");
		HeadIconUrl.put(6, "resource/image/head/relationship_type_6.png");
		return HeadIconUrl;
	}
	
	private HashMap<String, Integer> initHeadIconIntMap() {
		if (HeadIconInt != null && !HeadIconInt.isEmpty()) {
			return HeadIconInt;
		}
		HeadIconInt = new HashMap<String, Integer>();
		// Path keys and name keys give the same code for the same avatar, so either stored form
		// resolves. The type_0 path and the default name map to 7, not 0.
		HeadIconInt.put("resource/image/head/relationship_type_0.png", 7);
		HeadIconInt.put("resource/image/head/relationship_type_1.png", 1);
		HeadIconInt.put("resource/image/head/relationship_type_2.png", 2);
		HeadIconInt.put("resource/image/head/relationship_type_3.png", 3);
		HeadIconInt.put("resource/image/head/relationship_type_4.png", 4);
		HeadIconInt.put("resource/image/head/relationship_type_5.png", 5);
		HeadIconInt.put("resource/image/head/relationship_type_6.png", 6);
		
		HeadIconInt.put("默认头像", 7);
		HeadIconInt.put("中年男像", 1);
		HeadIconInt.put("中年女像", 2);
		HeadIconInt.put("老年男像", 3);
		HeadIconInt.put("老年女像", 4);
		HeadIconInt.put("男孩头像", 5);
		HeadIconInt.put("女孩头像", 6);
		return HeadIconInt;
	}
	
	private HashMap<Integer, Integer> initHeadIntIconMap() {
		if (HeadIntIcon != null && !HeadIntIcon.isEmpty()) {
			return HeadIntIcon;
		}
		HeadIntIcon = new HashMap<Integer, Integer>();
		HeadIntIcon.put(1, R.drawable.relationship_type_1);
		HeadIntIcon.put(2, R.drawable.relationship_type_2);
		HeadIntIcon.put(3, R.drawable.relationship_type_3);
		HeadIntIcon.put(4, R.drawable.relationship_type_4);
		HeadIntIcon.put(5, R.drawable.relationship_type_5);
		HeadIntIcon.put(6, R.drawable.relationship_type_6);
		HeadIntIcon.put(7, R.drawable.relationship_type_0);
		return HeadIntIcon;
	}
	
	private HashMap<String, Integer> initHeadIconMap() {
		if (HeadIcon != null && !HeadIcon.isEmpty()) {
			return HeadIcon;
		}
		HeadIcon = new HashMap<String, Integer>();
		HeadIcon.put("中年男像", R.drawable.relationship_type_1);
		HeadIcon.put("中年女像", R.drawable.relationship_type_2);
		HeadIcon.put("老年男像", R.drawable.relationship_type_3);
		HeadIcon.put("老年女像", R.drawable.relationship_type_4);
		HeadIcon.put("男孩头像", R.drawable.relationship_type_5);
		HeadIcon.put("女孩头像", R.drawable.relationship_type_6);
		HeadIcon.put("默认头像", R.drawable.relationship_type_0);
		// Relationship names reuse the six avatar drawables, with several names sharing one, and
		// the last entry points at default_head_big.
		HeadIcon.put("爸爸", R.drawable.relationship_type_1);
		HeadIcon.put("妈妈", R.drawable.relationship_type_2);
		HeadIcon.put("爷爷", R.drawable.relationship_type_3);
		HeadIcon.put("奶奶", R.drawable.relationship_type_4);
		HeadIcon.put("外婆", R.drawable.relationship_type_4);
		HeadIcon.put("外公", R.drawable.relationship_type_3);
		HeadIcon.put("亲戚", R.drawable.relationship_type_1);
		HeadIcon.put("家人", R.drawable.relationship_type_2);
		HeadIcon.put("玩伴", R.drawable.default_head_big);
		return HeadIcon;
	}

	public enum ViewIn {
		MAIN_1,
		MAIN_2
	}
	
	public void setUserName(String username) {
		// Kept in preferences rather than a field, so the value survives restarts and is what
		// isLogined checks.
		SharedPreferencesUtil.putString(SafeHeroApplication.this, PREF_USERNAME, username);
	}

	public void setPassword(String pwd) {
		SharedPreferencesUtil.putString(SafeHeroApplication.this, PREF_PWD, pwd);
	}
	
	/**
	 * Held only in memory; null until setApkUrl is called and lost when the process ends.
	 */
	private String apkUrl;
	
	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}
	
	public LockPatternUtils getLockPatternUtils() {
		return mLockPatternUtils;
	}

	public String getUserName() {
		return SharedPreferencesUtil.getString(SafeHeroApplication.this, PREF_USERNAME);

	}

	public String getPassword() {
		return SharedPreferencesUtil.getString(SafeHeroApplication.this, PREF_PWD);
	}
	
	private Model model;
	/**
	 * Static and shared across the process: set by cacheSaveUserInfo and setUser, restored lazily
	 * by getLoginUser and cleared by logout.
	 */
	public static User user;
	private AlarmTime alarmTime;
	
	public User getLoginUser() {
		// The "USER_INFO" JSON is parsed only when no user is in memory; a missing or empty entry
		// leaves the result null.
		if (null == user) {
			String userJson = SharedPreferencesUtil.getString(SafeHeroApplication.this, "USER_INFO");
			if (null != userJson && !userJson.equals("")) {
				user = JSON.parseObject(userJson, User.class);
			}
		}
		return user;
	}
	
	public void setUser(User user) {
		// Assigns the static field, so the change is seen through every reference to this class.
		SafeHeroApplication.user = user;
	}
	
	public Model getModel() {
		return model;
	}

	public void setModel(Model model) {
		this.model = model;
	}

	public AlarmTime getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(AlarmTime alarmTime) {
		this.alarmTime = alarmTime;
	}
	
	/**
	 * Held only in memory with no persistence; it is 0 until setvCode is called in the current
	 * process.
	 */
	private int vCode;

	public int getvCode() {
		return vCode;
	}

	public void setvCode(int vCode) {
		this.vCode = vCode;
	}
}
