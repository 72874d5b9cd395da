/*
 * Edits one alarm, creating it or changing it according to the "tag" extra. In "add" mode a new
 * AlarmTime is filled with the current time, the default name and the default cycle. Otherwise the
 * alarm at index "pos" of the serialized "list" extra is edited. Popup callbacks from PopUtils
 * change the name and cycle on both the labels and the alarm. OK checks the cycle, stores the
 * picked time and passes the alarm to the application object. It then either sets result 0 (add)
 * or broadcasts "action_refresh_alarm" with model_type 0 (edit). Delete calls the API and, on
 * success, broadcasts model_type 1. Cancel and back set result 1.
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
import com.dorvivex.safehero.data.AlarmTime;
import com.dorvivex.safehero.service.ApiClient;
import com.dorvivex.safehero.utils.DateUtils;
import com.dorvivex.safehero.utils.PopUtils;
import com.dorvivex.safehero.utils.T;
import com.dorvivex.safehero.view.CustomDialog;
import com.dorvivex.safehero.view.ImmersedNotificationBar;
import com.dorvivex.safehero.view.PickerView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmEditActivity extends Activity implements View.OnClickListener,PopUtils.selectInfoListener{
	private TextView activity_alarm_cancel,activity_alarm_ok,alarm_recycle,alarm_tag;
    private LinearLayout linear_recycle,linear_tag;
    private PickerView view_hours,view_minute;
    /**
     * Replaced in initData by the "list" extra; it is only read in edit mode.
     */
    ArrayList<AlarmTime> alarmList=new ArrayList<AlarmTime>();
    private PopUtils mPopUtils;
    private Button btn_delete;
    private View view;
    private String cycle_value="周一到周五";
    private String cycle_code="11213141516070";
    private AlarmTime alarm;
    private CustomDialog loadingDialog;  // 加载对话框
    /**
     * tag is overwritten from the intent, so a missing extra leaves it null and initData takes the
     * edit path.
     */
    private String  alarmName="闹钟",tag = "add",time;
	private int pos;
	/**
	 * Only set in edit mode; in add mode the delete button that uses it is hidden.
	 */
	private String settingId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = View.inflate(this, R.layout.activity_alarm_edit, null);
		setContentView(view);
		initView();
		// initData must run after initView because it writes to the pickers, labels and delete
		// button that initView looks up.
		initData();
	}
	
	private void initData() {
		Intent in = getIntent();
		tag = in.getStringExtra("tag");
		if("add".equals(tag)){
			btn_delete.setVisibility(View.GONE);
			alarm = new AlarmTime();
			alarmList = (ArrayList<AlarmTime>) in.getSerializableExtra("list");
			// Removing the colon leaves the time as digits, which the later substring calls read
			// as two hour digits followed by two minute digits.
			time = DateUtils.DateToHourString(new Date()).replace(":", "");
			alarm.setTime(time);
			alarm.setAlarmName(alarmName);
			alarm.setCycle(cycle_code);
			alarm.setCycleName(cycle_value);
		}else{
			alarmList = (ArrayList<AlarmTime>) in.getSerializableExtra("list");
			// pos defaults to 0 when the caller does not pass one.
			pos = in.getIntExtra("pos", 0);
			alarm = alarmList.get(pos);
			time = alarm.getTime();
			settingId = alarm.getSettingId();
			alarmName = alarm.getAlarmName();
			cycle_value = alarm.getCycleName();
			cycle_code = alarm.getCycle();
		}
		
		// The pickers cover hours 0 to 23 and minutes 0 to 59.
		view_hours.setData(0, 23);
		view_minute.setData(0, 59);
		// With time "0730", substring(0, 2) gives "07", so hour 7 is selected, and substring(2, 4)
		// gives "30", so minute 30 is selected.
		view_hours.setSelected(Integer.parseInt(time.substring(0, 2)));
		view_minute.setSelected(Integer.parseInt(time.substring(2, 4)));
		alarm_tag.setText(alarmName);
		alarm_recycle.setText(cycle_value);
	}

	public void initView() {
		loadingDialog = new CustomDialog(AlarmEditActivity.this);
		loadingDialog.setCanceledOnTouchOutside(false);
		mPopUtils = new PopUtils(AlarmEditActivity.this);
		mPopUtils.setSelectInfoListener(this);
		view_hours = (PickerView) findViewById(R.id.hours_pickerView);
		view_minute = (PickerView) findViewById(R.id.minutes_pickerView);
		linear_recycle = (LinearLayout) findViewById(R.id.linear_recycle);
		linear_tag = (LinearLayout) findViewById(R.id.linear_tag);
		activity_alarm_cancel = (TextView) findViewById(R.id.activity_alarm_cancel);
		activity_alarm_ok = (TextView) findViewById(R.id.activity_alarm_ok);
		alarm_recycle = (TextView) findViewById(R.id.alarm_recycle);
		alarm_tag = (TextView) findViewById(R.id.alarm_tag);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		
		activity_alarm_ok.setOnClickListener(this);
		activity_alarm_cancel.setOnClickListener(this);
		linear_recycle.setOnClickListener(this);
		linear_tag.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.activity_alarm_ok){
			if(checkCycle()){
				String h = view_hours.getCurrentSelected();
				String m = view_minute.getCurrentSelected();
				// The stored time is the two picker selections joined together, the same shape
				// initData parses on the next edit.
				time = h + m ;
				alarm.setTime(time);
				SafeHeroApplication.getInstance().setAlarmTime(alarm);
				if("add".equals(tag)){
					// Add mode reports back through the result code; edit mode uses a broadcast so
					// listeners reload the list.
					setResult(0);
				}else{
					Intent intent  = new Intent();
					intent.setAction("action_refresh_alarm");
					intent.putExtra("model_type", 0);
					sendBroadcast(intent);
				}
				finish();
			}
		}else if(v == activity_alarm_cancel){
			setResult(1);
			finish();
		}else if(v == linear_recycle){
			// 点击闹钟  周期
			mPopUtils.initPopupWindowCycle(view, "周期", alarm_recycle.getText().toString(),true);
		}else if(v == linear_tag){
			mPopUtils.initPopupWindowEdit(view, "标签", alarm_tag.getText().toString(),false);
		}else if(v == btn_delete){
			deleteSetting(settingId);
		}
	}

	
	
	// 查看周期 是否为空
	private boolean checkCycle() {
		// The alarm is refused when the cycle name is empty or the code equals the literal
		// compared here; a tip popup appears and the screen stays open.
		if("".equals(cycle_value) || "10203040506070".equals(cycle_code)){
			mPopUtils.initPopupWindowTipNoCancel(view, "请选择周期！");
			return false;
		}else{
			return true;
		}
	}
	
	private void deleteSetting(String settingid) {
		loadingDialog.show();
		try {
			// The request runs asynchronously; the loading dialog shown above is dismissed in
			// onFinish once the request ends.
			new ApiClient().deleteSetting(settingid, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					try {
						// The server's "success" flag decides the outcome: on true this broadcasts
						// model_type 1, shows the message and closes; on false it only shows the
						// message.
						if(response.getBoolean("success")){
							Intent intent  = new Intent();
							intent.setAction("action_refresh_alarm");
							intent.putExtra("model_type", 1);
							sendBroadcast(intent);
							T.showShort(response.getString("msg"));
							finish();
						}else{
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
				};
			});
		} catch (Exception e) {
			// Only exceptions thrown while the request is being started reach this catch; response
			// errors arrive in the handler callbacks.
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back is treated the same as cancel, returning result 1 without saving.
		setResult(1);
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ImmersedNotificationBar notificationBar = new ImmersedNotificationBar(this);
		notificationBar.setStateBarColor(this.getResources().getColor(R.color.title_background));
	}

	@Override
	public void takeEditContent(String name) {
		// The new label is written to the field, the view and the alarm, so a later OK saves it.
		alarmName = name;
		alarm_tag.setText(alarmName);
		alarm.setAlarmName(alarmName);
	}

	@Override
	public void takeCycleSet(String value) {
		// Input is "name_code"; the name is empty when no day is picked, and a leading comma on it
		// is dropped.
		String[] parts = value.split("_");
		// With value ",A,B_C", parts[0] is ",A,B", which becomes name "A,B", and parts[1] gives
		// code "C"; for "_C" the name is empty.
		if(parts[0].startsWith(",")){
			cycle_value = parts[0].substring(1, parts[0].length());
		}else{
			cycle_value = parts[0];
		}
		cycle_code = parts[1];
		alarm_recycle.setText(cycle_value);
		// The alarm is updated at once, so checkCycle and OK use the new code and name.
		alarm.setCycle(cycle_code);
		alarm.setCycleName(cycle_value);
	}

	@Override
	public void takeCycleTip(Boolean confirm) {
		
	}

	@Override
	public void takeSelect(String content) {
		
	}
}
