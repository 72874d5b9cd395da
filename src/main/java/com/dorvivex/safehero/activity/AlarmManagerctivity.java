/*
 * Shows the current watch's alarms and lets the user add, edit and switch them on or off through
 * the server. getAlarmList fetches the items, splits each settingcontent string into time, weekday
 * cycle and name, and fills alarmList, which the adapter displays. New alarms come back through
 * onActivityResult. Edits, reloads and on/off changes arrive as TAG_REFRESH broadcasts. Both paths
 * read the edited alarm from the application object, rebuild settingcontent and call the matching
 * request. Save and update reload the list on success, and the loading dialog is shown before a
 * request and dismissed in its onFinish.
 */
package com.dorvivex.safehero.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.adapter.AlarmAdapter;
import com.dorvivex.safehero.data.AlarmTime;
import com.dorvivex.safehero.service.ApiClient;
import com.dorvivex.safehero.utils.T;
import com.dorvivex.safehero.view.CustomDialog;
import com.dorvivex.safehero.view.ImmersedNotificationBar;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmManagerctivity extends Activity implements View.OnClickListener{

    private ListView photo_listView;
    /**
     * Registered in initData and unregistered in onDestroy, so broadcasts are handled only while
     * this activity exists.
     */
    ReceiveBroadCast refreshReceiver;
    private ImageButton tab_back, image_more;
    private TextView title, txt_tips;
    private CustomDialog loadingDialog;
    /**
     * Shared by the list request, the adapter and onClick, which passes it to the editor and
     * checks its size against the three-alarm limit.
     */
    ArrayList<AlarmTime> alarmList = new ArrayList<AlarmTime>();
    public static final String TAG_REFRESH = "action_refresh_alarm";
    private AlarmAdapter alarmAdapter;
    /**
     * The alarm last read from the application object, kept while the request built from it is
     * sent.
     */
    private AlarmTime alarmTime;
    /**
     * Written by onActivityResult and the receiver just before a save or update. saveSetting and
     * updateSetting read settingcontent from this field, so it must be set before they are called.
     */
    private String  equipmentId,settingcontent;
    /**
     * Only the value "1" shows the add button, here and in getAlarmList.
     */
    private String  Usertype;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before init looks up views. initData runs before init because
        // init reads Usertype to decide whether the add button is shown.
        setContentView(R.layout.activity_family_members);
        initData();
        init();
        // The list request runs after init because its callbacks use photo_listView, image_more
        // and alarmAdapter. Its onFinish also dismisses the dialog that init shows.
        getAlarmList();
        super.onCreate(savedInstanceState);
    }

    private void init(){
        loadingDialog = new CustomDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        title = (TextView) findViewById(R.id.title);
        txt_tips = (TextView) findViewById(R.id.txt_tips);
        tab_back = (ImageButton) findViewById(R.id.image_back);
        image_more = (ImageButton) findViewById(R.id.image_more);
        photo_listView = (ListView) findViewById(R.id.photo_listView);
        photo_listView.setDividerHeight(20);

        // The adapter holds alarmList itself, so the list is changed in place and followed by
        // notifyDataSetChanged rather than replaced.
        alarmAdapter = new AlarmAdapter(AlarmManagerctivity.this , alarmList);
        photo_listView.setAdapter(alarmAdapter);

        // Sets the starting visibility before the list arrives; getAlarmList adjusts it again by
        // the alarm count.
        if("1".equals(Usertype)){
            image_more.setImageDrawable(getResources().getDrawable(R.drawable.icon_add_person));
            image_more.setVisibility(View.VISIBLE);
        }else{
            image_more.setVisibility(View.GONE);
        }

        title.setText("闹钟设置");
        txt_tips.setText(getString(R.string.txt_tip3));
        tab_back.setOnClickListener(this);
        image_more.setOnClickListener(this);
    }

    private void initData(){
        // Both values come from the logged-in user's watch. equipmentId is passed to the list and
        // save requests.
        equipmentId = SafeHeroApplication.user.getWatch().getSn();
        Usertype = SafeHeroApplication.user.getWatch().getUsertype();

        refreshReceiver = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(TAG_REFRESH);
        this.registerReceiver(refreshReceiver, filter);
    }

    /**
     * 获取闹钟设置列表
     */

    private void getAlarmList() {
        // Errors thrown while starting the request are only printed.
        try {
            new ApiClient().getClockList(equipmentId, new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      JSONArray response) {
                    // The list is cleared first so that a reload replaces the rows instead of
                    // appending them. The empty branch still notifies the adapter, so old rows
                    // disappear.
                    alarmList.clear();
                    if(response.length() > 0){
                        photo_listView.setVisibility(View.VISIBLE);
                        int len = response.length();
                        // Three or more items hide the add button; below that it is shown only for
                        // Usertype "1". For example, two alarms with Usertype "1" show it, and
                        // three hide it whatever the type.
                        if(len >= 3){
                            image_more.setVisibility(View.GONE);
                        }else if("1".equals(Usertype)){
                            image_more.setImageDrawable(getResources().getDrawable(R.drawable.icon_add_person));
                            image_more.setVisibility(View.VISIBLE);
                        }

                        for (int i = 0; i < len; i++) {
                            try {
                                JSONObject json = response.getJSONObject(i);
                                AlarmTime alarmTime = new AlarmTime();
                                // The expected format is a 4-char time, then a 14-char cycle, then
                                // "_" and the name. For example, "073011213141516171_x" gives time
                                // "0730", cycle "11213141516171" and name "x". An empty name stays
                                // "", and content shorter than 18 chars or without "_" is skipped
                                // by the catch below.
                                String[] settingcontents = json.getString("settingcontent").split("_", -1);
                                alarmTime.setSettingId(json.getString("settingid"));
                                alarmTime.setSettinginvalid(json.getString("settinginvalid"));

                                alarmTime.setTime(settingcontents[0].substring(0,4));
                                alarmTime.setAlarmName(settingcontents[1]);
                                // Characters 4 to 17 of the first part, 14 in all, form the cycle
                                // as seven two-char pairs, one per day.
                                String cy = settingcontents[0].substring(4,18);
                                alarmTime.setCycle(cy);
                                String cy_name = "";

                                String[] cycle = splitStringBy2(cy);

                                ArrayList<String> cycleList = new ArrayList<String>();
                                // Position j stands for day j+1, counting from Monday. A pair
                                // counts as on only when it equals that day's digit followed by
                                // "1", such as "11" at position 0 or "71" at position 6. Any other
                                // pair, for example "10", leaves that day out.
                                for(int j=0; j<cycle.length; j++){
                                    switch (j) {
                                        case 0:
                                            if("11".equals(cycle[j])){
                                                cycleList.add("周一");
                                                // Monday is assigned rather than appended because it
                                                // is the first pair checked; each later day appends
                                                // with a leading comma.
                                                cy_name = "周一";
                                            }
                                            break;
                                        case 1:
                                            if("21".equals(cycle[j])){
                                                cycleList.add("周二");
                                                cy_name += ",周二";
                                            }
                                            break;
                                        case 2:
                                            if("31".equals(cycle[j])){
                                                cycleList.add("周三");
                                                cy_name += ",周三";
                                            }
                                            break;
                                        case 3:
                                            if("41".equals(cycle[j])){
                                                cycleList.add("周四");
                                                cy_name += ",周四";
                                            }
                                            break;
                                        case 4:
                                            if("51".equals(cycle[j])){
                                                cycleList.add("周五");
                                                cy_name += ",周五";
                                            }
                                            break;
                                        case 5:
                                            if("61".equals(cycle[j])){
                                                cycleList.add("周六");
                                                cy_name += ",周六";
                                            }
                                            break;
                                        case 6:
                                            if("71".equals(cycle[j])){
                                                cycleList.add("周日");
                                                cy_name += ",周日";
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                alarmTime.setCycleList(cycleList);
                                // Only exact whole-string matches collapse into the two combined
                                // labels, weekdays and every day; any other set is shown day by
                                // day.
                                if("周一,周二,周三,周四,周五".equals(cy_name)){
                                    alarmTime.setCycleName("周一到周五");
                                }else if("周一,周二,周三,周四,周五,周六,周日".equals(cy_name)){
                                    alarmTime.setCycleName("每天");
                                }else{
                                    // Without Monday the built string begins with a comma. For
                                    // example, Tuesday and Thursday give ",周二,周四", which is
                                    // trimmed to "周二,周四". An all-off cycle leaves "".
                                    if(cy_name.startsWith(",")){
                                        cy_name = cy_name.substring(1, cy_name.length());
                                    }
                                    alarmTime.setCycleName(cy_name);
                                }
                                // Only items that parsed without an exception reach the list.
                                alarmList.add(alarmTime);
                            } catch (JSONException | IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        }
                        alarmAdapter.notifyDataSetChanged();
                    }else{
                        if("1".equals(Usertype)){
                            image_more.setVisibility(View.VISIBLE);
                        }
                        alarmAdapter.notifyDataSetChanged();
                        // Reached when the server returns an empty array.
                        T.showShort("还没设置闹钟");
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存设置
     */
    private void saveSetting() {
        loadingDialog.show();
        try {
            // Sends the settingcontent field, which onActivityResult has just built.
            new ApiClient().saveSetting(equipmentId, settingcontent, "3", new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    try {
                        // Success reloads the list, and the server's msg is toasted either way. A
                        // response missing success or msg is only printed.
                        if(response.getBoolean("success")){
                            // This handler's onFinish dismisses the dialog shown at the start of
                            // this method, whether the save succeeds, is refused or fails.
                            getAlarmList();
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
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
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
     * 更新设置
     */
    private void updateSetting(String settingid) {
        loadingDialog.show();
        try {
            // Identifies the alarm by its settingid rather than by the device, and sends the
            // content the receiver built.
            new ApiClient().updateSetting(settingid, settingcontent, new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    try {
                        if(response.getBoolean("success")){
                            getAlarmList();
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
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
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
     * 设置：是否生效
     * @param settingid
     * @param settinginvalid
     */
    private void updateSettingInvalid(String settingid, String settinginvalid) {
        // Runs without the loading dialog and does not reload the list; only the server's msg is
        // toasted.
        try {
            new ApiClient().updateSettingInvalid(settingid, settinginvalid, new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    try {
                        if(response.getBoolean("success")){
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
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cuts the string into two-char pieces in order and adds a trailing one-char piece when the
     * length is odd. For example, "11213141516171" gives seven pieces, "11" through "71", and
     * "12345" gives "12", "34", "5".
     */
    public String [] splitStringBy2(String number){
        int length = number.length();
        String [] pieces;
        int n = length/2;
        if(length%2==0){
            pieces= new String[n];
        }else{
            pieces= new String[n+1];
        }

        for(int i=0,k=0;i<n;i++,k=k+2){
            pieces[i]=number.substring(k,k+2);
            if(i==n-1&&1==length%2){
                pieces[i+1] = number.substring(length-1,length);
            }
        }
        return pieces;
    }


    @Override
    public void onClick(View v) {
        if(v == tab_back){
            finish();
        }else if(v == image_more){
            // The limit counts parsed alarms in alarmList, not the server's item count. The list
            // travels to the editor as a Serializable extra, so AlarmTime must be serializable.
            if(alarmList.size() == 3){
                T.showShort("最多设置3个闹钟 ！");
            }else{
                Intent intent = new Intent(AlarmManagerctivity.this, AlarmEditActivity.class);
                intent.putExtra("tag", "add");
                intent.putExtra("list", alarmList);
                startActivityForResult(intent, 0);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                // Request 0 is the add flow started in onClick. On result code 0 the new alarm is
                // read from the application object rather than from data, and settingcontent is
                // rebuilt in the layout getAlarmList splits. For example, time "0730", cycle
                // "11213141516171" and name "x" give "073011213141516171_x".
                if(resultCode ==0){
                    alarmTime = SafeHeroApplication.getInstance().getAlarmTime();
                    settingcontent = alarmTime.getTime() + alarmTime.getCycle() + "_" + alarmTime.getAlarmName();
                    saveSetting();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles TAG_REFRESH broadcasts, and model_type picks the action: 0 updates the edited alarm,
     * 1 reloads the list, and 2 sends the alarm's on/off flag. A broadcast without model_type
     * defaults to 0 and so runs an update.
     */
    public class ReceiveBroadCast extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            int model_type = intent.getIntExtra("model_type", 0);

            switch (model_type) {
                case 0:
                    // Reads the same shared AlarmTime the editor stores in the application;
                    // settingcontent must be rebuilt before updateSetting reads it.
                    alarmTime = SafeHeroApplication.getInstance().getAlarmTime();
                    settingcontent = alarmTime.getTime() + alarmTime.getCycle() + "_" + alarmTime.getAlarmName();
                    updateSetting(alarmTime.getSettingId());
                    break;
                case 1:
                    getAlarmList();
                    break;
                case 2:
                    alarmTime = SafeHeroApplication.getInstance().getAlarmTime();
                    updateSettingInvalid(alarmTime.getSettingId(), alarmTime.getSettinginvalid());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {

        // Pairs with the registration in initData; without it the registered receiver would
        // outlive the activity.
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity, the same as tab_back in onClick.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recolors the status bar on every resume, so the color is applied again when returning
        // from the editor.
        ImmersedNotificationBar tintManager = new ImmersedNotificationBar(AlarmManagerctivity.this);
        tintManager.setStateBarColor(getResources().getColor(R.color.title_background));
    }
}
