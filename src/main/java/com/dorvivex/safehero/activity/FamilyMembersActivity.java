/*
 * Shows the contacts of the current watch and lets the user call, remove or promote them. onResume
 * calls getMaillist, which rebuilds memberList and its adapter from the server. A tap on a row
 * reaches this screen as the "com.dorvivex.etshx.poptipdialog" broadcast carrying a position.
 * PopReceiver handles it by opening tipDialog through initTipWindow, which records the selected
 * member in phoneTo and maillistid. A button there sets isRemowe and asks PopUtils for
 * confirmation. takeCycleTip then runs removeCommUser or TurnToAdmin with those stored values.
 * Usertype "1" unlocks the admin controls. updataLocalCache keeps Usertype, the cached user and
 * the add button in step with the server.
 */
package com.dorvivex.safehero.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.domain.Watch;
import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.adapter.MembersAdapter;
import com.dorvivex.safehero.service.SecApiClientImp;
import com.dorvivex.safehero.utils.PopUtils;
import com.dorvivex.safehero.utils.SharedPreferencesUtil;
import com.dorvivex.safehero.utils.T;
import com.dorvivex.safehero.view.CustomDialog;
import com.dorvivex.safehero.view.ImmersedNotificationBar;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyMembersActivity extends Activity implements View.OnClickListener, PopUtils.selectInfoListener {

	private CustomDialog tipDialog;
	private CustomDialog loadingDialog;
	private ImageButton image_more;
	private ImageButton tab_back;
	private RelativeLayout rel_top;
	private TextView title;
	private ListView photo_listView;
	private SecApiClientImp secApiClient;
	View view;
	private Watch cwatch;
	private PopupWindow popWind;
	private PopReceiver mPopReceiver;
	private PopUtils mPopUtils;
	/**
	 * watchid and mobilenumber come from the logged-in user at creation. phoneTo and maillistid
	 * hold the member last opened in tipDialog and are read after confirmation.
	 */
	private String watchid, maillistid, mobilenumber, phoneTo,Usertype;
	/**
	 * Chooses the confirmed action in takeCycleTip: true removes the contact, false transfers
	 * admin rights.
	 */
	private boolean isRemowe=true;
	/**
	 * Replaced by each non-empty fetch. PopReceiver indexes into it by the broadcast position.
	 */
	ArrayList<Map<String, String>> memberList = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		view = View.inflate(this, R.layout.activity_family_members,null);
		setContentView(view);
		// initData must run before init, because init reads Usertype to decide whether the add
		// button is shown.
		initData();
		init();
		// Registered here and unregistered in onDestroy, so row taps are only handled while this
		// activity exists.
		registerPopReceiver();
		super.onCreate(savedInstanceState);
	}

	public void registerPopReceiver() {
		mPopReceiver = new PopReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dorvivex.etshx.poptipdialog");
		registerReceiver(mPopReceiver, filter);
	}

	private void init() {
		// A single dialog is built once and reused for every member. initTipWindow rebinds its
		// text and listeners each time it opens.
		tipDialog=new CustomDialog(this, 300, 220,
				R.layout.pop_members, R.style.Theme_dialog);
		loadingDialog=new CustomDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		mPopUtils=new PopUtils(this);
		mPopUtils.setSelectInfoListener(this);
		rel_top = (RelativeLayout) findViewById(R.id.view_act_top_d);
		title = (TextView) findViewById(R.id.title);
		tab_back = (ImageButton) findViewById(R.id.image_back);
		image_more = (ImageButton) findViewById(R.id.image_more);
		photo_listView = (ListView) findViewById(R.id.photo_listView);
		if ("1".equals(Usertype)) {
			image_more.setVisibility(View.VISIBLE);
		}else{
			image_more.setVisibility(View.GONE);
		}
		title.setText("联系人");
		image_more.setImageDrawable(getResources().getDrawable(R.drawable.icon_add_person));
		tab_back.setOnClickListener(this);
		image_more.setOnClickListener(this);
	}

	private void initData() {
		secApiClient = new SecApiClientImp();
		cwatch = SafeHeroApplication.user.getWatch();
		mobilenumber = SafeHeroApplication.user.getAccount();
		watchid = cwatch.getWatchid();
		Usertype = cwatch.getUsertype();
	}

	/**
	 * Writes the new type onto the current watch of the in-memory user, stores the user in the
	 * application and persists it as JSON under "USER_INFO". It then shows or hides the add
	 * button. getMaillist calls it for the user's own row, and TurnToAdmin calls it with "2".
	 */
	private void updataLocalCache(String usertype){
		Usertype=usertype;
		User user=SafeHeroApplication.user;
		user.getWatch().setUsertype(usertype);
		SafeHeroApplication.getInstance().setUser(user);
		SharedPreferencesUtil.putString(this, "USER_INFO", JSON.toJSONString(user));
		if ("1".equals(Usertype)) {
			image_more.setVisibility(View.VISIBLE);
		}else{
			image_more.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Drops the current watch locally. Example: watchs [A, B] with current A removes A, makes B
	 * current, broadcasts a refresh and closes. With one watch or none, the list is cleared, the
	 * current watch becomes null and SysSettingActivity opens. If watchid is not in a longer list,
	 * nothing is removed and the first watch becomes current.
	 */
	private void updataLocalWatch() {
		User user=SafeHeroApplication.user;
		List<Watch> watchs =user.getWatchs();
		if (watchs.size()>1) {
			for (Watch watch : watchs) {
				if (watchid.equals(watch.getWatchid())) {
					watchs.remove(watch);
					break;
				}
			}
			user.setWatch(watchs.get(0));
			user.setWatchs(watchs);
			SafeHeroApplication.getInstance().setUser(user);
			SharedPreferencesUtil.putString(this, "USER_INFO", JSON.toJSONString(user));
			sendBroadcast(new Intent("com.dorvivex.safehero.receiver.RefreshUIAction"));
			finish();
		}else{
			watchs.clear();
			user.setWatch(null);
			user.setWatchs(watchs);
			SafeHeroApplication.getInstance().setUser(user);
			SharedPreferencesUtil.putString(this, "USER_INFO", JSON.toJSONString(user));
			T.showShort("没有绑定的手表了，请您绑定手表");
			startActivity(new Intent(this, SysSettingActivity.class));
			finish();
		}
	}
	
	/**
	 * Each array element becomes one map of strings. getString throws on any missing key, which
	 * abandons the rebuild and leaves the previous memberList in place. updataLocalCache may
	 * already have run for an earlier row by then.
	 */
	private void getMaillist(String watchid) {
		loadingDialog.show();
		try {
			secApiClient.getMaillistByWatchId(watchid,new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONArray response) {
					loadingDialog.dismiss();
					try {
						// An empty array leaves memberList and the old adapter untouched and only shows
						// a toast.
						if (! "[]".equals(response.toString())) {
							photo_listView.setVisibility(View.VISIBLE);
							int len = response.length();
							ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
							for (int i = 0; i < len; i++) {
								JSONObject json = response.getJSONObject(i);
								Map<String, String> map = new HashMap<String, String>();
								String usertype=json.getString("userType");
								String number=json.getString("phone");
								// The server's type for the user's own row overrides the local
								// Usertype, so the admin controls follow the server.
								if (number.equals(mobilenumber)) {
									updataLocalCache(usertype);
								}
								map.put("membername", json.getString("name"));
								map.put("usertype",usertype);
								map.put("type", json.getString("type"));
								map.put("mobilenumber",number);
								map.put("iconpath", json.getString("iconpath"));
								// "relationship" gets the same "name" value as "membername".
								map.put("relationship", json.getString("name"));
								map.put("authority",json.getString("authority"));
								map.put("maillistid",json.getString("maillistid"));
								list.add(map);
							}
							memberList = list;
							MembersAdapter mMembersAdapter = new MembersAdapter(
									FamilyMembersActivity.this, memberList);
							photo_listView.setAdapter(mMembersAdapter);
						}else{
							T.showShort("还没添加家庭成员！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The loading dialog is dismissed both here and in onFinish, so it closes even
					// when no success callback runs.
					super.onSuccess(statusCode, headers, response);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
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
	 * On success the user is recorded locally as type "2", which hides the add button, and the
	 * list is reloaded to show the new roles.
	 */
	private void TurnToAdmin(String phoneTo) {
		loadingDialog.show();
		try {
			secApiClient.turnToadmin(watchid, mobilenumber, phoneTo,new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					loadingDialog.dismiss();
					try {
						if (response.getBoolean("success")) {
							updataLocalCache("2");
							getMaillist(watchid);
							T.showShort(response.getString("msg"));
						}else{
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
					super.onFailure(statusCode, headers, responseString,
							throwable);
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

	private void removeCommUser() {
		loadingDialog.show();
		try {
			secApiClient.delMaillist(maillistid,new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					loadingDialog.dismiss();
					try {
						if (response.getBoolean("success")) {
							T.showShort(response.getString("msg"));
							// Admins ("1") stay and reload the list. Any other type takes
							// updataLocalWatch, which drops the current watch locally and leaves
							// this screen.
							if ("1".equals(Usertype)) {
								getMaillist(watchid);
							} else {
								updataLocalWatch();
							}
						}else{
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
					super.onFailure(statusCode, headers, responseString,
							throwable);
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
	 * Visibility rules: an admin viewer sees delete and call, plus transfer unless the member's
	 * authority is "1". Any other viewer sees only call. The call listener captures this map, but
	 * the delete and transfer confirmations use the fields set here.
	 */
	private void initTipWindow(final Map<String, String> map) {
		TextView popupwindows_name = (TextView) tipDialog.findViewById(R.id.popupwindows_name);
		Button popupwindows_detel = (Button) tipDialog.findViewById(R.id.popupwindows_detel);
		Button popupwindows_zr = (Button) tipDialog.findViewById(R.id.popupwindows_zr);
		Button popupwindows_call = (Button) tipDialog.findViewById(R.id.popupwindows_call);
        phoneTo=map.get("mobilenumber");
        maillistid=map.get("maillistid");
        String authority=map.get("authority");
		popupwindows_name.setText(map.get("membername"));
        if ("1".equals(Usertype)) {
        	popupwindows_detel.setVisibility(View.VISIBLE);
        	popupwindows_call.setVisibility(View.VISIBLE);
        	if ("1".equals(authority)) {
				popupwindows_zr.setVisibility(View.GONE);
			}else{
				popupwindows_zr.setVisibility(View.VISIBLE);
			}
		}else{
			popupwindows_detel.setVisibility(View.GONE);
			popupwindows_zr.setVisibility(View.GONE);
			popupwindows_call.setVisibility(View.VISIBLE);
		}
        popupwindows_detel.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
				tipDialog.dismiss();
				isRemowe=true;
				mPopUtils.initPopupWindowTip(view,"删除联系人后，对应号码将无法拨通手表。");
			}
		});
        popupwindows_zr.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
				tipDialog.dismiss();
				isRemowe=false;
				mPopUtils.initPopupWindowTip(view,"转让管理员给该联系人？");
			}
		});
        popupwindows_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL dials immediately rather than opening the dialer, which needs the
				// CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ map.get("mobilenumber")));
				startActivity(intent);
				tipDialog.dismiss();
			}   
		 });
		tipDialog.show();
	}

	@Override
	public void onClick(View v) {
		if (v == tab_back) {
			finish();
		} else if (v == image_more) {
			popUpMyOverflow();
		} else if (v.getId() == R.id.linear_add_member) {
			// Both overflow entries open MemberInfoEditActivity with "iconpath" 0. They differ
			// only in "from": 1 to add a member, 2 to add a friend.
			popWind.dismiss();
			Intent it = new Intent(this, MemberInfoEditActivity.class);
			it.putExtra("iconpath", 0);
			it.putExtra("from", 1);
			startActivity(it);
		} else if (v.getId() == R.id.linear_add_friend) {
			popWind.dismiss();
			Intent it = new Intent(this, MemberInfoEditActivity.class);
			it.putExtra("iconpath", 0);
			it.putExtra("from", 2);
			startActivity(it);
		}
	}

	public void popUpMyOverflow() {
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The popup is placed just under the title bar: visible frame top plus title height, minus
		// 25 px. Example: top 75 and height 150 give y = 200. The x offset is 5 dp from the right
		// edge.
		int yOffset = frame.top + rel_top.getHeight() - 25;
		int xOffset = Dp2Px(this, 5);
		View popView = getLayoutInflater().inflate(
				R.layout.action_overflow_popwindow, null);
		popWind = new PopupWindow(popView, 300,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable, here from a null bitmap, is set because older PopupWindow
		// versions only dismiss on outside touch when they have one.
		popWind.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		popWind.setOutsideTouchable(true);
		popWind.setAnimationStyle(android.R.style.Animation_Dialog);
		LinearLayout linear_add_member = (LinearLayout) popView
				.findViewById(R.id.linear_add_member);
		LinearLayout linear_add_friend = (LinearLayout) popView
				.findViewById(R.id.linear_add_friend);
		linear_add_member.setOnClickListener(this);
		linear_add_friend.setOnClickListener(this);
		popWind.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, xOffset,
				yOffset);
	}

	public int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Scales by display density and adds 0.5 before truncating to round. Example: 5 dp at
		// density 1.5 gives 7.5 + 0.5 = 8 px.
		return (int) (dp * scale + 0.5f);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mPopReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	public class PopReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra defaults to position 0. Positions outside memberList are ignored. So are
			// rows with the user's own number, so no actions can be opened on oneself.
			int position = intent.getIntExtra("position", 0);
			// A missing extra defaults to position 0, and positions outside memberList are
			// ignored. Rows with the user's own number are also ignored, so no actions open on
			// oneself.
			if (position < 0 || position >= memberList.size()) {
				return;
			}
			if (memberList.get(position).get("mobilenumber").equals(mobilenumber)) {
				return;
			}
			initTipWindow(memberList.get(position));
		}
	}

	@Override
	public void takeEditContent(String editcontent) {}
	@Override
	public void takeCycleSet(String content) {}
	@Override
	public void takeCycleTip(Boolean confirm) {
		// Only a confirmation acts. isRemowe was set by whichever tipDialog button opened the
		// prompt.
		if (confirm) {
			if (isRemowe) {
				removeCommUser();
			}else{
				TurnToAdmin(phoneTo);
			}
		}
	}
	@Override
	public void takeSelect(String content) {
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    ImmersedNotificationBar tintManager = new ImmersedNotificationBar(this);
	    tintManager.setStateBarColor(getResources().getColor(R.color.title_background));
	    // The list is fetched on every resume, so it is rebuilt whenever the user returns from
	    // another screen.
	    getMaillist(watchid);
	}
}
