/*
 * Lets the user add or edit one schedule entry (a Model with a name, start and end times kept as
 * four-digit HHmm strings, and a weekday cycle), checked against the list of existing entries
 * passed in the Intent. initData fills the form either from a preset, picked by which preset names
 * the list lacks, or from the list entry at "pos". The PopUtils pickers and the QuickAction menu
 * report back through the listener callbacks, which update the shared fields start_time, end_time,
 * cycle_value, cycle_code and model. On confirm, checkCycle and then checkIsValid must both pass
 * before the model is handed to SafeHeroApplication; deleting calls ApiClient and broadcasts a
 * refresh.
 */
package com.dorvivex.safehero.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.data.Model;
import com.dorvivex.safehero.service.ApiClient;
import com.dorvivex.safehero.utils.DateUtils;
import com.dorvivex.safehero.utils.PopUtils;
import com.dorvivex.safehero.utils.T;
import com.dorvivex.safehero.view.ActionItem;
import com.dorvivex.safehero.view.CustomDialog;
import com.dorvivex.safehero.view.ImmersedNotificationBar;
import com.dorvivex.safehero.view.QuickAction;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ContextualModelEditActivity extends Activity implements View.OnClickListener,
		PopUtils.selectInfoListener {
	/**
	 * Shows the pickers and tip popups; its results come back through takeCycleSet and takeSelect
	 * because this activity registers itself as the listener.
	 */
	private PopUtils mPopUtils;
	/**
	 * Existing entries from the "list" extra, used both to choose the add preset and as the set
	 * every conflict check compares against.
	 */
	ArrayList<Model> modelList = new ArrayList<Model>();
	/**
	 * Only the exact value "add" means a new entry; any other value, null included, makes initData
	 * take the edit path.
	 */
	private String tag = "add";
	private LinearLayout linear_name, linear_recycle, linear_start_time,
			linear_end_time, linear_model_xl, linear_model_zd;
	private TextView activity_alarm_cancel, activity_alarm_ok, model_name,
			model_start_time, model_end_time, model_recycle;
	/**
	 * Root view kept so every popup has an anchor.
	 */
	private View view;
	private int pos;
	private QuickAction quickAction;
	/**
	 * settingId stays empty in add mode, so the conflict loops skip only entries whose own id is
	 * also empty; cycle_value is the label shown, cycle_code the code written to the model.
	 */
	private String settingId = "", cycle_value = "", cycle_code = "11213141516070";
	private Model model;
	private CustomDialog loadingDialog;
	private Button btn_delete;
	/**
	 * Set just before a time picker opens so takeSelect knows which field the chosen time belongs
	 * to.
	 */
	private boolean isStart = true;
	/**
	 * Always held as four-digit HHmm strings such as "0900"; every substring(0, 2) and
	 * substring(2, 4) below relies on that length.
	 */
	private String start_time, end_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The inflated root is kept in the view field; initView must run before initData because
		// initData writes into the TextViews it looks up.
		view = View.inflate(this, R.layout.activity_c_model_edit, null);
		setContentView(view);
		initView();
		initData();
		super.onCreate(savedInstanceState);
	}

	/**
	 * 初始化ui
	 */
	public void initView() {
		// Registering the listener here is what routes picker results to the take* callbacks.
		mPopUtils = new PopUtils(this);
		mPopUtils.setSelectInfoListener(this);
		loadingDialog = new CustomDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		linear_name = (LinearLayout) findViewById(R.id.linear_name);
		linear_recycle = (LinearLayout) findViewById(R.id.linear_recycle);
		linear_start_time = (LinearLayout) findViewById(R.id.linear_start_time);
		linear_end_time = (LinearLayout) findViewById(R.id.linear_end_time);
		linear_model_xl = (LinearLayout) findViewById(R.id.linear_model_xl);
		linear_model_zd = (LinearLayout) findViewById(R.id.linear_model_zd);
		activity_alarm_cancel = (TextView) findViewById(R.id.activity_alarm_cancel);
		activity_alarm_ok = (TextView) findViewById(R.id.activity_alarm_ok);
		model_name = (TextView) findViewById(R.id.model_name);
		model_start_time = (TextView) findViewById(R.id.model_start_time);
		model_end_time = (TextView) findViewById(R.id.model_end_time);
		model_recycle = (TextView) findViewById(R.id.model_recycle);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		// Each row, both title buttons and the delete button send their clicks to onClick.
		activity_alarm_ok.setOnClickListener(this);
		activity_alarm_cancel.setOnClickListener(this);
		linear_recycle.setOnClickListener(this);
		linear_model_xl.setOnClickListener(this);
		linear_model_zd.setOnClickListener(this);
		linear_end_time.setOnClickListener(this);
		linear_start_time.setOnClickListener(this);
		linear_name.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent in = getIntent();
		// In the edit path the "list" and "pos" extras are also required, since the entry is read
		// straight from that list.
		tag = in.getStringExtra("tag");
		// 如果是添加或者编辑
		if ("add".equals(tag)) {
			btn_delete.setVisibility(View.GONE);
			model = new Model();
			modelList = (ArrayList<Model>) in.getSerializableExtra("list");
			// 初始化添加的模式数据
			int type = checkModelAboutSchool();
			if (type == 1) {
				start_time = "1400";
				end_time = "1630";
				model_start_time.setText("14:00");
				model_end_time.setText("16:30");
				model.setModel_code("上课(下午)");
				model_name.setText("上课(下午)");
				cycle_value = "周一到周五";
				model_recycle.setText(cycle_value);
				model.setCycle("11213141516070");
			} else if (type == 2) {
				start_time = "0900";
				end_time = "1130";
				model_start_time.setText("09:00");
				model_end_time.setText("11:30");
				model.setModel_code("上课(上午)");
				model_name.setText("上课(上午)");
				cycle_value = "周一到周五";
				model_recycle.setText(cycle_value);
				model.setCycle("11213141516070");
			} else if (type == 3) {
				start_time = "2100";
				end_time = "0700";
				model_start_time.setText("21:00");
				model_end_time.setText("07:00");
				model.setModel_code("睡眠");
				model_name.setText("睡眠");
				cycle_value = "每天";
				model_recycle.setText(cycle_value);
				model.setCycle("11213141516171");
			} else {
				start_time = "0900";
				end_time = "1130";
				model_start_time.setText("09:00");
				model_end_time.setText("11:30");
				model.setModel_code("上课(上午)");
				model_name.setText("上课(上午)");
				cycle_value = "周一到周五";
				model_recycle.setText(cycle_value);
				model.setCycle("11213141516070");
			}
			model.setStartTime(start_time);
			model.setEndTime(end_time);
		} else {
			modelList = (ArrayList<Model>) in.getSerializableExtra("list");
			pos = in.getIntExtra("pos", 0);
			// model is the list element itself, so edits change that element, and the conflict
			// loops skip it through its settingId.
			model = modelList.get(pos);
			settingId = model.getSettingId();
			cycle_value = model.getCycleName();
			cycle_code = model.getCycle();
			start_time = model.getStartTime();
			end_time = model.getEndTime();
			// Converts HHmm to the HH:mm form passed to DateUtils, e.g. "2100" becomes "21:00".
			String startTime_ = start_time.substring(0, 2)+":"+start_time.substring(2, 4);
			String endTime_ = end_time.substring(0, 2)+":"+end_time.substring(2, 4);
			model_start_time.setText(start_time.substring(0, 2)+":"+start_time.substring(2, 4));
			// A positive result is treated as the end coming before the start, i.e. the range runs
			// past midnight, so 21:00 to 07:00 shows the end as "次日07:00".
			if (DateUtils.SubOfTwoTime(startTime_, endTime_)>0) {
				model_end_time.setText("次日"+endTime_);
			}else {
				model_end_time.setText(endTime_);
			}
			model_recycle.setText(cycle_value);
			model_name.setText(model.getModel_code());
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.activity_alarm_ok) {
			if (checkCycle() && checkIsValid()) {
				// Add mode reports result code 0 to the caller; edit mode broadcasts
				// "action_refresh_model" with model_type 0 instead.
				SafeHeroApplication.getInstance().setModel(model);
				if ("add".equals(tag)) {
					setResult(0);
				} else {
					Intent intent = new Intent();
					intent.setAction("action_refresh_model");
					intent.putExtra("model_type", 0);
					sendBroadcast(intent);
				}
				finish();
			}
		} else if (v == activity_alarm_cancel) {
			// Cancel returns result code 1, the same as the back key.
			setResult(1);
			finish();
		} else if (v == linear_recycle) {
			// The current cycle label is passed in so the popup can start from it.
			mPopUtils.initPopupWindowCycle(view, "周期", model_recycle.getText()
					.toString(), true);
		} else if (v == linear_end_time) {
			// isStart must be set before the picker opens, since takeSelect reads it when the time
			// comes back.
			isStart = false;
			mPopUtils.initPopupWindowSelectTimeNew(view, end_time);
		} else if (v == linear_start_time) {
			isStart = true;
			mPopUtils.initPopupWindowSelectTimeNew(view, start_time);
		} else if (v == linear_name) {
			showQuickAction(model_name);
		} else if (v == btn_delete) {
			// The delete button is hidden in add mode, so this uses the settingId loaded by the
			// edit path.
			deleteSetting(settingId);
		}
	}

	/**
	 * Fails with a tip when the cycle label is empty or the cycle code equals the literal
	 * 10203040506070.
	 */
	private boolean checkCycle() {
		if (!"".equals(cycle_value) && !"10203040506070".equals(cycle_code)) {
			return true;
		} else {
			mPopUtils.initPopupWindowTipNoCancel(view, "请选择周期！");
			return false;
		}
	}

	/**
	 * 判断设置的模式是否冲突
	 * 
	 * @return
	 */
	private boolean checkIsValid() {
		// 校验时间的先后顺序
		String selecStartTime = start_time.substring(0, 2)+":"+start_time.substring(2, 4);
		// Both times are turned into HH:mm the same way initData does it.
		String selecEndTime = end_time.substring(0, 2)+":"+end_time.substring(2, 4);
		// 结束时间不能在开始时间之前（睡眠模式除外，但睡眠模式只能有一个）
		if (DateUtils.SubOfTwoTime(selecStartTime, selecEndTime) >= 0) {
			if(model_name.getText().equals("睡眠")){
				for (Model model : modelList) {
					if(!settingId.equals(model.getSettingId())){
						if(model.getModel_code().equals("睡眠")){
							mPopUtils.initPopupWindowTipNoCancel(view, "已设置了睡眠模式!");
							return false;
						}
					}
				}
			}else{
				mPopUtils.initPopupWindowTipNoCancel(view, "结束时间不能在开始时间之前，请修改!");
				return false;
			}
		}
		// Expands the two preset labels into the comma-separated day names that entries'
		// getCycleList is compared with; the field keeps the expanded form afterwards.
		if("周一到周五".equals(cycle_value)){
			cycle_value = "周一,周二,周三,周四,周五";
		}else if("每天".equals(cycle_value)){
			cycle_value = "周一,周二,周三,周四,周五,周六,周日";
		}
		
		// A single day name stays within four characters and takes the else branch, which looks up
		// the whole label in each entry's cycle list.
		if(cycle_value.length()>4){		//多选
			String[] cycs = cycle_value.split(",");
			// Every other entry sharing at least one selected day is compared; the first overlap
			// found shows a tip naming it and returns false.
			for (Model model : modelList) {
				if(!settingId.equals(model.getSettingId())){
					for(String cyc:cycs){
						ArrayList<String> cycleList = model.getCycleList();
						if(cycleList.contains(cyc)){
							String modelName = model.getCycleName();
							
							String currStartTime = model.getStartTime().substring(0, 2)+":"+model.getStartTime().substring(2, 4);
							String currEndTime = model.getEndTime().substring(0, 2)+":"+model.getEndTime().substring(2, 4);
							// Each value compares a time of the new range (first) with a time of
							// the existing one (second); a positive value is read as the first
							// time being later.
							long sub_s_s = DateUtils.SubOfTwoTime(selecStartTime, currStartTime);
							long sub_s_e = DateUtils.SubOfTwoTime(selecStartTime, currEndTime);
							long sub_e_s = DateUtils.SubOfTwoTime(selecEndTime, currStartTime);
							long sub_e_e = DateUtils.SubOfTwoTime(selecEndTime, currEndTime);
							
							// 开始时间与某个模式中间冲突
							if (sub_s_s >= 0 && sub_s_e <= 0) {
								mPopUtils.initPopupWindowTipNoCancel(view,
										"与" + modelName + ":" + currStartTime + "~"
												+ currEndTime + "冲突，请修改！");
								return false;
							}
							
							// An existing range that crosses midnight (sleep, e.g. 21:00~07:00) holds the
							// times from its start on and up to its end, so a new range meets it when it
							// starts by that end or ends at or after that start.
							if (DateUtils.SubOfTwoTime(currStartTime, currEndTime) > 0 && (sub_s_e <= 0 || sub_e_s >= 0)) {
								mPopUtils.initPopupWindowTipNoCancel(view,
										"与" + modelName + ":" + currStartTime + "~"
												+ currEndTime + "冲突，请修改！");
								return false;
							}
							
							// New range starts before the existing one: it overlaps if its end
							// reaches the existing start, e.g. existing 09:00~11:30 and new
							// 08:00~10:00.
							if (sub_s_s < 0 && sub_s_e < 0) {
								if (sub_e_s >= 0) {
									mPopUtils.initPopupWindowTipNoCancel(view,
											"与" + modelName + ":" + currStartTime + "~"
													+ currEndTime + "冲突，请修改！");
									return false;
								}
							} else if (sub_s_s > 0 && sub_s_e > 0) {
								if (sub_e_e <= 0 && sub_e_s >= 0) {
									mPopUtils.initPopupWindowTipNoCancel(view,
											"与" + modelName + ":" + currStartTime + "~"
													+ currEndTime + "冲突，请修改！");
									return false;
								}
								
							}
						}
					}
				}
			}
		}else{
			// Same four checks as the multi-day branch, applied to entries whose cycle list holds
			// the single selected day.
			for (Model model : modelList) {
				if(!settingId.equals(model.getSettingId())){
						ArrayList<String> cycleList = model.getCycleList();
						if(cycleList.contains(cycle_value)){
							String modelName = model.getCycleName();
							
							String currStartTime = model.getStartTime().substring(0, 2)+":"+model.getStartTime().substring(2, 4);
							String currEndTime = model.getEndTime().substring(0, 2)+":"+model.getEndTime().substring(2, 4);
							long sub_s_s = DateUtils.SubOfTwoTime(selecStartTime, currStartTime);
							long sub_s_e = DateUtils.SubOfTwoTime(selecStartTime, currEndTime);
							long sub_e_s = DateUtils.SubOfTwoTime(selecEndTime, currStartTime);
							long sub_e_e = DateUtils.SubOfTwoTime(selecEndTime, currEndTime);
							
							// 开始时间与某个模式中间冲突
							if (sub_s_s >= 0 && sub_s_e <= 0) {
								mPopUtils.initPopupWindowTipNoCancel(view,
										"与" + modelName + ":" + currStartTime + "~"
												+ currEndTime + "冲突，请修改！");
								return false;
							}
							
							// An existing range that crosses midnight (sleep, e.g. 21:00~07:00) holds the
							// times from its start on and up to its end, so a new range meets it when it
							// starts by that end or ends at or after that start.
							if (DateUtils.SubOfTwoTime(currStartTime, currEndTime) > 0 && (sub_s_e <= 0 || sub_e_s >= 0)) {
								mPopUtils.initPopupWindowTipNoCancel(view,
										"与" + modelName + ":" + currStartTime + "~"
												+ currEndTime + "冲突，请修改！");
								return false;
							}
							
							if (sub_s_s < 0 && sub_s_e < 0) {
								if (sub_e_s >= 0) {
									mPopUtils.initPopupWindowTipNoCancel(view,
											"与" + modelName + ":" + currStartTime + "~"
													+ currEndTime + "冲突，请修改！");
									return false;
								}
							} else if (sub_s_s > 0 && sub_s_e > 0) {
								if (sub_e_e <= 0 && sub_e_s >= 0) {
									mPopUtils.initPopupWindowTipNoCancel(view,
											"与" + modelName + ":" + currStartTime + "~"
													+ currEndTime + "冲突，请修改！");
									return false;
								}
								
							}
						}
				}
			}
		}
		
		// Reached only when no other entry sharing a day overlaps the new range.
		return true;
	}

	// 快速编辑框
	void showQuickAction(View v) {
		// A new menu is built for each tap and shown anchored at the name view, with action ids 0,
		// 1 and 2.
		quickAction = new QuickAction(this);
		ActionItem item = new ActionItem(0, "上课(上午)", null);
		quickAction.addActionItem(item);
		item = new ActionItem(1, "上课(下午)", null);
		quickAction.addActionItem(item);
		item = new ActionItem(2, "睡眠", null);
		quickAction.addActionItem(item);
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				// Each preset resets the name, cycle label, cycle code and both times together so
				// they stay consistent; any id other than 0 or 1 gives the sleep preset.
				switch (actionId) {
				case 0:
					model.setModel_code("上课(上午)");
					model_name.setText("上课(上午)");
					cycle_value = "周一到周五";
					model_recycle.setText("周一到周五");
					cycle_code = "11213141516070";
					model.setCycle("11213141516070");
					start_time = "0900";
					end_time = "1130";
					model_start_time.setText("09:00");
					model_end_time.setText("11:30");
					model.setStartTime(start_time);
					model.setEndTime(end_time);
					break;
				case 1:
					model.setModel_code("上课(下午)");
					model_name.setText("上课(下午)");
					cycle_value = "周一到周五";
					model_recycle.setText("周一到周五");
					cycle_code = "11213141516070";
					model.setCycle("11213141516070");
					start_time = "1400";
					end_time = "1630";
					model_start_time.setText("14:00");
					model_end_time.setText("16:30");
					model.setStartTime(start_time);
					model.setEndTime(end_time);
					break;
				default:
					model.setModel_code("睡眠");
					model_name.setText("睡眠");
					cycle_value = "每天";
					model_recycle.setText("每天");
					cycle_code = "11213141516171";
					model.setCycle("11213141516171");
					start_time = "2100";
					end_time = "0700";
					model_start_time.setText("21:00");
					// The sleep preset's end is labelled for the next day directly, since 21:00 is
					// later than 07:00.
					model_end_time.setText("次日07:00");
					model.setStartTime(start_time);
					model.setEndTime(end_time);
					break;
				}
			}
		});
		quickAction.show(v);
	}

	/**
	 * 上课（下午）,上课(上午),睡眠模式 0：三个模式都在列表中不可再添加 1：上课（下午）不存在 2：上课(上午)不存在 3
	 * ：睡眠模式不存在
	 */
	private int checkModelAboutSchool() {
		// Checks the names in the order morning, afternoon, sleep and returns the code of the
		// first one missing; an empty list or one holding only sleep gives 2, and a list with all
		// three gives 0.
		int type = 0;
		boolean hasAfternoon = false, hasMorning = false, hasSleep = false;
		for (Model model : modelList) {
			String modelName = model.getModel_code();
			if ("上课(上午)".equals(modelName)) {
				hasMorning = true;
			} else if ("上课(下午)".equals(modelName)) {
				hasAfternoon = true;
			} else if ("睡眠".equals(modelName)) {
				hasSleep = true;
			}
		}
		if (!hasMorning) {
			type = 2;
		} else if (hasMorning && !hasAfternoon) {
			type = 1;
		} else if (hasMorning && hasAfternoon && !hasSleep) {
			type = 3;
		}
		return type;
	}

	/**
	 * 删除设置
	 * 
	 * @param settingid
	 */
	private void deleteSetting(String settingid) {
		// The dialog is closed in onFinish, so it goes away after both success and failure
		// replies.
		loadingDialog.show();
		try {
			new ApiClient().deleteSetting(settingid,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode,
								Header[] headers,
								JSONObject response) {
							try {
								// On a true success flag a refresh with model_type 1 is broadcast
								// and the screen closes; otherwise only the server message is
								// shown and the user stays here.
								if (response.getBoolean("success")) {
									Intent intent = new Intent();
									intent.setAction("action_refresh_model");
									intent.putExtra("model_type", 1);
									sendBroadcast(intent);
									T.showShort(response.getString("msg"));
									finish();
								} else {
									T.showShort(response.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							super.onSuccess(statusCode, headers, response);
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, String responseString,
								Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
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
	public void onBackPressed() {
		// Back reports result code 1, the same as the cancel button.
		setResult(1);
		finish();
	}

	/**
	 * The text-edit callback from PopUtils has no use on this screen and is left empty.
	 */
	@Override
	public void takeEditContent(String content) {
	}

	@Override
	public void takeCycleSet(String value) {
		// The value must hold a label and a code joined by "_", e.g. ",周一,周三_code" gives the label
		// "周一,周三"; only one leading comma is removed.
		String[] parts = value.split("_");
		if (parts[0].startsWith(",")) {
			cycle_value = parts[0].substring(1, parts[0].length());
		} else {
			cycle_value = parts[0];
		}
		cycle_code = parts[1];
		model_recycle.setText(cycle_value);
		model.setCycle(cycle_code);
	}

	/**
	 * The tip-confirmation callback is likewise left empty.
	 */
	@Override
	public void takeCycleTip(Boolean confirm) {
	}

	@Override
	public void takeSelect(String time) {
		// The picker returns "HH:mm", and dropping the colon gives the HHmm form the other methods
		// expect.
		if (isStart) {
			model_start_time.setText(time);
			start_time = time.replace(":", "");
			model.setStartTime(start_time);
		} else {
			end_time = time.replace(":", "");
			model.setEndTime(end_time);
		}
		// The end label is rebuilt after either change, because moving only the start can also
		// make the range cross or stop crossing midnight.
		String startTime_ = start_time.substring(0, 2)+":"+start_time.substring(2, 4);
		String endTime_ = end_time.substring(0, 2)+":"+end_time.substring(2, 4);
		if (DateUtils.SubOfTwoTime(startTime_, endTime_)>0) {
			model_end_time.setText("次日"+endTime_);
		}else {
			model_end_time.setText(endTime_);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The status bar colour is set again on every resume.
		ImmersedNotificationBar notificationBar = new ImmersedNotificationBar(this);
		notificationBar.setStateBarColor(getResources().getColor(R.color.title_background));
	}
}
