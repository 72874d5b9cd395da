/*
 * Runs the red-flower goal screen for the current watch. It loads the device's goal from the
 * server, picks one of three views, and lets the user set a goal, add or remove flowers, and claim
 * a finished goal. Popups from PopUtils report back through the take* callbacks. These update the
 * local counts and call ApiClient, and the response handlers refresh the progress circle and
 * reload the history through getRedflowerDetail. targetcount, currentcount, reward and redflowerid
 * are shared by all these steps, and currentcount changes before the server answers.
 */
package com.dorvivex.safehero.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.adapter.FlowerAdapter;
import com.dorvivex.safehero.service.ApiClient;
import com.dorvivex.safehero.utils.DateUtils;
import com.dorvivex.safehero.utils.PopUtils;
import com.dorvivex.safehero.utils.T;
import com.dorvivex.safehero.view.CircleProgressBar;
import com.dorvivex.safehero.view.CustomDialog;
import com.dorvivex.safehero.view.ImmersedNotificationBar;
import com.dorvivex.safehero.view.MyListView;
import com.dorvivex.safehero.view.SnowView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedFlowerActivity extends Activity implements View.OnClickListener, PopUtils.selectInfoListener {
	ApiClient apiClient;
	private String equipmentId;
	private String redflowerid;
	/**
	 * operator is sent with each add or remove as the giver's label; reason is filled from the
	 * flower popup just before each request.
	 */
	private String operator="家人",reward="...",reason;
	private ImageButton image_back, image_more, flower_add, flower_sub;
	private TextView title, red_jl, red_mb, red_flower_num, flower_set;
	private LinearLayout linear_sj;
	private RelativeLayout rela_circle;
	private MyListView listView_hhsj;
	private FrameLayout frame_snowview;
	private CircleProgressBar circleProgressBar;
	private SnowView snowView;
	private PopUtils popUtils;
	private CustomDialog loadingDialog;
	// 当前视图状态
	private int show_type = 0;
	// 设置目标数
	private int targetcount = 10;
	/**
	 * Holds the amount last picked in the flower popup, before any clamping.
	 */
	private int count;
	/**
	 * Flowers counted toward targetcount; takeCycleSet keeps it between 0 and targetcount, and a
	 * server count above the target is clamped down to it.
	 */
	private int currentcount = 0;
	private View parent;
	/**
	 * Remembers which button opened the flower popup, so takeCycleSet knows whether to add or
	 * subtract.
	 */
	private boolean isAdd = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The inflated root is kept as parent because every popup is anchored to it.
		parent = View.inflate(this, R.layout.activity_red_flower_bang_new, null);
		setContentView(parent);
		super.onCreate(savedInstanceState);
		initView();
		initData();
		// Runs after initData because the request needs equipmentId.
		getRedflowerList();
	}
	private void initView() {
		apiClient = new ApiClient();
		popUtils = new PopUtils(this);
		popUtils.setSelectInfoListener(this);
		loadingDialog = new CustomDialog(RedFlowerActivity.this);
		loadingDialog.setCanceledOnTouchOutside(false);
		frame_snowview = (FrameLayout) findViewById(R.id.frame_snowview);
		image_back = (ImageButton) findViewById(R.id.image_back);
		image_more = (ImageButton) findViewById(R.id.image_more);
		flower_sub = (ImageButton) findViewById(R.id.flower_sub);
		flower_add = (ImageButton) findViewById(R.id.flower_add);
		title = (TextView) findViewById(R.id.title);
		red_mb = (TextView) findViewById(R.id.red_mb);
		red_jl = (TextView) findViewById(R.id.red_jl);
		red_flower_num = (TextView) findViewById(R.id.red_flower_num);
		flower_set = (TextView) findViewById(R.id.flower_set);
		linear_sj = (LinearLayout) findViewById(R.id.linear_sj);
		rela_circle = (RelativeLayout) findViewById(R.id.rela_circle);
		listView_hhsj = (MyListView) findViewById(R.id.listView_hhsj);
		circleProgressBar = (CircleProgressBar) findViewById(R.id.circleProgressBar);

		title.setText("红花榜");
		image_back.setOnClickListener(this);
		flower_sub.setOnClickListener(this);
		image_more.setOnClickListener(this);
		flower_add.setOnClickListener(this);
		rela_circle.setOnClickListener(this);
	}

	private void initData() {
		// 获取当前手表的设备号
		equipmentId = SafeHeroApplication.user.getWatch().getSn();
		operator = SafeHeroApplication.user.getWatch().getRelationship();
		// Falls back to the default label when the watch has no relationship, including when it
		// holds the literal text "null".
		if ("null".equals(operator)||"".equals(operator)||operator==null) {
			operator="家人";
		}
	}

	/**
	 * Switches among three views. 0 means no goal is set: the target resets to 10, the count to 0,
	 * and the circle opens the goal picker. 1 means a goal is in progress: the add and subtract
	 * buttons slide in and the circle is not clickable. 2 means the goal is reached but not
	 * claimed: the buttons are hidden and the circle opens the claim tip. Any other value does
	 * nothing; the chosen value is kept in show_type for onClick.
	 */
	private void RefreshUI(int show_type) {
		switch (show_type) {
		case 0:
			this.show_type=show_type;
			targetcount = 10;
			currentcount = 0;
			linear_sj.setVisibility(View.GONE);
			flower_sub.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_out_to_left));
			flower_sub.setVisibility(View.GONE);
			flower_add.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_out_to_right));
			flower_add.setVisibility(View.GONE);
			red_jl.setVisibility(View.GONE);
			red_flower_num.setText(currentcount + "");
			red_mb.setText(getString(R.string.flower_ws));
			flower_set.setText(getString(R.string.flower_set_mb));
			circleProgressBar.setMax(targetcount);
			circleProgressBar.setProgress(currentcount);
			rela_circle.setClickable(true);
			break;
		case 1:
			this.show_type=show_type;
			flower_sub.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_in_from_left));
			flower_sub.setVisibility(View.VISIBLE);
			flower_add.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_in_from_right));
			flower_add.setVisibility(View.VISIBLE);
			red_jl.setVisibility(View.VISIBLE);
			red_mb.setText(String.format(getString(R.string.flower_jl),
					targetcount));
			red_flower_num.setText(currentcount + "");
			red_jl.setText(reward);
			circleProgressBar.setMax(targetcount);
			circleProgressBar.setProgress(currentcount);
			flower_set.setText(getPercent(currentcount,
					targetcount));// 计算进度百分比
			rela_circle.setClickable(false);
			break;
		case 2:
			this.show_type=show_type;
			flower_sub.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_out_to_left));
			flower_sub.setVisibility(View.GONE);
			flower_add.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_out_to_right));
			flower_add.setVisibility(View.GONE);
			red_jl.setVisibility(View.VISIBLE);
			red_flower_num.setText(currentcount + "");
			circleProgressBar.setMax(targetcount);
			circleProgressBar.setProgress(currentcount);
			flower_set.setText(getString(R.string.flower_get_jl));
			red_mb.setText(String.format(getString(R.string.flower_wc),
					targetcount));
			red_jl.setText(reward);
			rela_circle.setClickable(true);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// The circle is only clickable in views 0 and 2. So this is either the goal picker,
		// answered by takeSelect, or the claim prompt, answered by takeCycleTip.
		if (v == rela_circle) {
			if (show_type == 0) {
				String info = String.format(getString(R.string.flower_info_2), 50);
				popUtils.initPopupWindowSeekBarSelect(parent, "设定红花目标", info,50,
						"", 100, 1);
			} else {
				popUtils.initPopupWindowTip(
						parent,
						getString(R.string.flower_info_3,
								SafeHeroApplication.getInstance().getLoginUser()
										.getWatch().getBadynick()));
			}
		} else if (v == image_back) {
			this.finish();
		} else if (v == image_more) {
			startActivity(new Intent(this, RedFlowerHistoryActivity.class));
		} else if (v == flower_add) {
			isAdd=true;
			popUtils.initPopupWindowRewardFlower(parent,isAdd);
		} else if (v == flower_sub) {
			// Nothing to remove at zero, so the popup is not opened.
			if(currentcount==0){
				return;
			}
			isAdd=false;
			popUtils.initPopupWindowRewardFlower(parent,isAdd);
		}
	}

	/**
	 * Loads the device's goals but uses only the first entry to choose the view and set the shared
	 * fields.
	 */
	private void getRedflowerList() {
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		apiClient.getRedflowerList(equipmentId, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				// An empty array means no goal exists yet.
				if ("[]".equals(response.toString())) {
					RefreshUI(0);
				} else {
					try {
						JSONObject json=response.getJSONObject(0);
						redflowerid=json.getString("redflowerid");
						String state=json.getString("state");
						reward=json.getString("reward");
						targetcount=json.getInt("targetcount");
						currentcount=json.getInt("currentcount");
						if (currentcount>=targetcount&&state.equals("0")) { //此处对已完成未兑奖特殊处理
							// Clamps a server count above the target, e.g. 12 of 10 becomes 10, so
							// the circle shows full.
							currentcount=targetcount;
							RefreshUI(2);
						} else if(currentcount>=targetcount){//已完成且不在未兑奖状态，回到未设定目标的视图
							RefreshUI(0);
							// Returns before getRedflowerDetail and super.onSuccess, so a finished
							// goal's history is not loaded.
							return;
						}else{
							RefreshUI(1);
						}
						// Needs redflowerid, which is set just above.
						getRedflowerDetail();
					} catch (JSONException e) {
						// A missing field leaves the previous view in place and skips the history
						// load.
						e.printStackTrace();
					}
					
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFinish() {
				loadingDialog.dismiss();
				super.onFinish();
			}
		});
	}
	private void saveRedflower(){
		loadingDialog.show();
		String createdatetime = DateUtils.DateToDayString(new Date());
		// Sends currentcount, which takeSelect has just set to 0. On success the list is reloaded
		// so the view follows the server's state. The dialog closes when the request ends, either way.
		apiClient.saveRedflower(equipmentId, targetcount, reward, currentcount, createdatetime, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if(response.getBoolean("success")){
						getRedflowerList();//要刷新
					}else{
						T.showShort(response.getString("msg"));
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
	}
	/**
	 * Sends a signed change of count flowers for the current goal: positive from the add button,
	 * negative from the subtract button. The caller updates currentcount right after starting this
	 * request, and the handlers run later, so they see the new total. On a refusal or failure they
	 * subtract count to undo the change. Example: adding 2 to 8 leaves currentcount at 10, and a
	 * failed request takes it back to 8. A failed removal of 3 (count -3) adds 3 back.
	 */
	private void addRedflowerCount(final int count){
		String createdatetime = DateUtils.DateToDayString(new Date());
		apiClient.addRedflowerCount(redflowerid, count, operator, reason, createdatetime,new JsonHttpResponseHandler(){
			@Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if(response.getBoolean("success")){
						red_flower_num.setText(currentcount+ "");
						circleProgressBar.setProgress(currentcount);
						flower_set.setText(getPercent(currentcount,
								targetcount));// 计算进度百分比
						// Reaching the target switches to the claim view; the add path never goes
						// past targetcount, so equality is enough.
						if (currentcount == targetcount) {
							RefreshUI(2);
						}
						getRedflowerDetail();//要刷新
					}else{
						// takeCycleSet has already counted it; the server did not.
						currentcount-=count;
						T.showShort(response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
            }

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Both failure variants undo the local change in the same way.
				currentcount-=count;
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				currentcount-=count;
				super.onFailure(statusCode, headers, responseString, throwable);
			}
        });
	}
	/**
	 * Marks the goal's reward as claimed on the server. takeCycleTip has already reset the screen,
	 * so a refusal only shows the server's message.
	 */
	private void updateRedflowerState() {
		apiClient.updateRedflowerState(redflowerid, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if(!response.getBoolean("success")){
						T.showShort(response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
            }
        });
	}
	/**
	 * Loads the change history of the goal in redflowerid and shows it below the circle.
	 */
	private void getRedflowerDetail() {
		apiClient.getRedflowerDetail(redflowerid, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					JSONArray jarr=response.getJSONArray("redflowerhistory");
					// The history section is shown only when the array has entries; otherwise it
					// is hidden.
					if(!"[]".equals(jarr.toString())){
						linear_sj.setVisibility(View.VISIBLE);
						JSONObject json;
						ArrayList<Map<String, String>> list=new ArrayList<Map<String,String>>();
						// Each row keeps the four fields as strings for FlowerAdapter.
						for(int i=0;i<jarr.length();i++){
							json=jarr.getJSONObject(i);
							Map<String, String>map=new HashMap<String, String>();
							map.put("count", json.getString("count"));
							map.put("createdatetime", json.getString("createdatetime"));
							map.put("operator", json.getString("operator"));
							map.put("reason", json.getString("reason"));
							list.add(map);
						}
						FlowerAdapter mFlowerAdapter = new FlowerAdapter(RedFlowerActivity.this, list);
						listView_hhsj.setAdapter(mFlowerAdapter);
					}else{
						linear_sj.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}

	// 设置百分比
	public String getPercent(int x, int total) {
		// Divides as double so the integer ratio is not truncated to 0, e.g. 2 of 3 gives
		// 0.666..., which the 0% pattern rounds to "67%".
		double x_double = x * 1.0;
		double tempresult = x_double / total;
		// 百分比格式，取整
		DecimalFormat df1 = new DecimalFormat("0%");
		return df1.format(tempresult);
	}

	
	@Override
	public void takeEditContent(String value) {
		
	}
	@Override
	public void takeCycleSet(String value) {
		// value must have the form "<count>_<reason>"; a reason containing '_' keeps only its
		// first part.
		String[] values=value.split("_");
		int pickedCount=Integer.parseInt(values[0]);
		reason=values[1];
		count=pickedCount;
		if(isAdd){
			// Clamps the change so currentcount stays within 0..targetcount. Example: with target
			// 10 and current 8, picking 5 sends +2 and sets current to 10. Subtracting 5 from 3
			// sends -3 and sets current to 0.
			int room=targetcount-currentcount;
			int added=pickedCount>room?room:pickedCount;//累加时最多能累加的值
			addRedflowerCount(added);
			// The new total is set only after the request starts; the response handler runs later
			// and reads this value.
			currentcount=(pickedCount+currentcount)>targetcount?targetcount:(pickedCount+currentcount);
		}else{
			int removed=currentcount>pickedCount?pickedCount:currentcount;//累减时最多能累减的值
			addRedflowerCount(-removed);
			currentcount=(currentcount-pickedCount)<0?0:(currentcount-pickedCount);
		}

		// A full goal starts the falling-flower effect with up to 200 flakes. Any other total
		// replaces the effect view with a fresh one without setting a maximum.
		if (currentcount == targetcount) {
			// 开始红花飘落动效
			snowView = new SnowView(RedFlowerActivity.this);
            // 设置雪点最大个数
            snowView.setMax(200);
            frame_snowview.removeAllViews();
            frame_snowview.addView(snowView);
		}else{
			// 重置红花飘落动效
			snowView = new SnowView(RedFlowerActivity.this);
            frame_snowview.removeAllViews();
            frame_snowview.addView(snowView);
		}
	}
	@Override
	public void takeCycleTip(Boolean confirm) {
		// On confirm the goal is cleared locally first, then the server is told the reward was
		// claimed.
		if (confirm) {
			// 清空数据
			currentcount = 0;
			RefreshUI(0);
			updateRedflowerState();
			// 开始红花飘落动效
			snowView = new SnowView(RedFlowerActivity.this);
            // 设置雪点最大个数
            snowView.setMax(200);
            frame_snowview.removeAllViews();
            frame_snowview.addView(snowView);
		}
	}


	@Override
	public void takeSelect(String value) {
		// value is "<target>_<reward>" from the goal picker; a new goal always starts counting
		// from zero.
		String[] values=value.split("_");
		targetcount=Integer.parseInt(values[0]);
		reward=values[1];
		currentcount=0;
		saveRedflower();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The status bar colour is reapplied on every resume.
		ImmersedNotificationBar mBar = new ImmersedNotificationBar(RedFlowerActivity.this);
		mBar.setStateBarColor(getResources().getColor(R.color.title_background));
	}
}
