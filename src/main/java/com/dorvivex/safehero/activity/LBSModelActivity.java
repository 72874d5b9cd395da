/*
 * Shows three location-reporting modes for the logged-in user's watch as radio rows and changes
 * the mode on the server. On start, getDwmsMode reads the current mode string and picks a row.
 * Tapping a row sets para and calls positionMode, whose successful reply redraws the rows through
 * reFreshUI. The mid row also accepts a custom interval: tapping its layout opens a seek-bar
 * popup, and the answer arrives in takeSelect. space holds the mid-mode interval in minutes and
 * feeds that row's description text.
 */
package com.dorvivex.safehero.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.service.ApiClient;
import com.dorvivex.safehero.utils.PopUtils;
import com.dorvivex.safehero.utils.T;
import com.dorvivex.safehero.view.ImmersedNotificationBar;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LBSModelActivity extends Activity implements View.OnClickListener, PopUtils.selectInfoListener {

	private ImageButton image_back;
	private ImageView item_high_switch, item_mid_switch, item_low_switch;
	private LinearLayout layout_high, layout_mid, layout_low;
	private PopUtils popUtils;
	private TextView item_mid_disturb, title;
	/**
	 * Mid-mode interval in minutes, as text; empty means no value yet, and the description then
	 * falls back to 30.
	 */
	private String space = "";
	/**
	 * equipmentId is the watch serial number; para is the mode string sent to the server, shaped
	 * as code,number_name.
	 */
	private String equipmentId, para;
	/**
	 * After each reFreshUI exactly one flag is true; the low flag starts true, so tapping the low
	 * row before any reply sends nothing.
	 */
	private Boolean isHighSelect = false, isMidSelect = false, isLowSelect = true;

	View view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		view = View.inflate(this, R.layout.activity_set_lbs, null);
		setContentView(view);
		initView();
		getDwmsMode();
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		equipmentId = SafeHeroApplication.getInstance().getLoginUser().getWatch()
				.getSn();
		popUtils = new PopUtils(this);
		popUtils.setSelectInfoListener(this);
		image_back = (ImageButton) findViewById(R.id.image_back);
		item_high_switch = (ImageView) findViewById(R.id.item_high_switch);
		item_mid_switch = (ImageView) findViewById(R.id.item_mid_switch);
		item_low_switch = (ImageView) findViewById(R.id.item_low_switch);
		layout_high = (LinearLayout) findViewById(R.id.layout_high);
		layout_mid = (LinearLayout) findViewById(R.id.layout_mid);
		layout_low = (LinearLayout) findViewById(R.id.layout_low);
		item_mid_disturb = (TextView) findViewById(R.id.item_mid_disturb);
		title = (TextView) findViewById(R.id.title);

		title.setText("定位模式");
		image_back.setOnClickListener(this);
		layout_high.setOnClickListener(this);
		layout_mid.setOnClickListener(this);
		layout_low.setOnClickListener(this);
		item_high_switch.setOnClickListener(this);
		item_mid_switch.setOnClickListener(this);
		item_low_switch.setOnClickListener(this);
	}

	/**
	 * Key 0 marks the high row, 1 the mid row, and any other value the low row; every case
	 * rewrites all three flags, all three icons and the mid description using the current space.
	 */
	void reFreshUI(int key) {
		switch (key) {
		case 0:
			isHighSelect = true;
			isMidSelect = false;
			isLowSelect = false;
			item_mid_disturb.setText(String.format(
					getString(R.string.positioning_frequency_low_info),
					("".equals(space) ? 30 : space)));
			item_high_switch.setBackgroundResource(R.drawable.ic_radiobutton_checked);
			item_mid_switch.setBackgroundResource(R.drawable.ic_radiobutton_normal);
			item_low_switch.setBackgroundResource(R.drawable.ic_radiobutton_normal);
			break;
		case 1:
			isHighSelect = false;
			isMidSelect = true;
			isLowSelect = false;
			item_mid_disturb.setText(String.format(
					getString(R.string.positioning_frequency_low_info),
					("".equals(space) ? 30 : space)));
			item_high_switch.setBackgroundResource(R.drawable.ic_radiobutton_normal);
			item_mid_switch.setBackgroundResource(R.drawable.ic_radiobutton_checked);
			item_low_switch.setBackgroundResource(R.drawable.ic_radiobutton_normal);
			break;
		default:
			isHighSelect = false;
			isMidSelect = false;
			isLowSelect = true;
			item_mid_disturb.setText(String.format(
					getString(R.string.positioning_frequency_low_info),
					("".equals(space) ? 30 : space)));
			item_high_switch.setBackgroundResource(R.drawable.ic_radiobutton_normal);
			item_mid_switch.setBackgroundResource(R.drawable.ic_radiobutton_normal);
			item_low_switch.setBackgroundResource(R.drawable.ic_radiobutton_checked);
			break;
		}
		
	}

	@Override
	public void takeEditContent(String content) {
	}

	@Override
	public void onClick(View v) {
		if (v == image_back) {
			finish();
		} else if (v == layout_high || v == item_high_switch) {
			// Skips the request when this row is already selected.
			if (!isHighSelect) {
				para = "m1,299_追踪模式";
				positionMode(0);
			}
		} else if (v == layout_mid) {
			String content = String
					.format(getString(R.string.positioning_frequency_time_space),
							30);
			popUtils.initPopupWindowSeekBarSelect(view, "设置定位间隔", content, 30, "", 30,
					0);
		} else if (v == item_mid_switch) {
			if (!isMidSelect) {
				para = "m2,1800_一般模式";
				positionMode(1);
			}
		} else if (v == layout_low || v == item_low_switch) {
			if (!isLowSelect) {
				para = "m3,0_日常模式";
				positionMode(2);
			}
		}
	}

	/**
	 * type is the reFreshUI key, applied only once the server reports success; a rejection shows
	 * the message and leaves the rows as they were.
	 */
	private void positionMode(final int type) {
		ApiClient client = new ApiClient();
		client.positionMode(equipmentId, para, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				System.out.println(response);
				try {
					if (response.getBoolean("success")) {
						T.showShort(response.getString("msg"));
						reFreshUI(type);
					} else {
						T.showShort(response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}
		});
	}

	private void getDwmsMode() {
		ApiClient api = new ApiClient();
		api.getDwmsMode(equipmentId, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// When success is false no row is redrawn, and the flags keep their earlier
					// values.
					if(response.getBoolean("success")){
						// The name comes after the underscore and the number after the comma; in
						// "m2,1800_一般模式" the name is 一般模式 and 1800 divided by 60 gives space "30",
						// while 90 would give "1" by integer division.
						String mode = response.getString("obj");
						// A JSON null comes back from getString as the text "null"; both that and
						// the daily-mode name select the low row.
						if("null".equals(mode)){
							reFreshUI(2);
						}else if("日常模式".equals(mode.split("_")[1])){
							reFreshUI(2);
						}else if("追踪模式".equals(mode.split("_")[1])){
							reFreshUI(0);
						}else{
							// interval is sent in seconds, shown in minutes
							space = (Integer.parseInt(mode.split("_")[0].split(",")[1])/60)+"";
							reFreshUI(1);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A failed request falls back to showing the low row.
				reFreshUI(2);
				super.onFailure(statusCode, headers, responseString, throwable);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void takeCycleSet(String content) {
	}

	@Override
	public void takeCycleTip(Boolean confirm) {
	}
	
	@Override
    public void onBackPressed() {
        finish();
    }

	@Override
	public void takeSelect(String minutes) {
		// The interval arrives in minutes and is sent in seconds, so "5" gives para
		// "m2,300_一般模式". The mid row is marked, with the new interval, once the server accepts.
		int seconds = Integer.parseInt(minutes)*60;
		para = "m2,"+seconds+"_一般模式";
		// space is set before the reply, so when reFreshUI runs on success the mid description
		// already shows the new interval.
		this.space = minutes;
		positionMode(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ImmersedNotificationBar immersedNotificationBar = new ImmersedNotificationBar(this);
		immersedNotificationBar.setStateBarColor(this.getResources().getColor(com.seltador.etshx2.R.color.title_background));
	}
	
}
