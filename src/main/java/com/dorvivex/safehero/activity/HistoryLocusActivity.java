/*
 * Shows one day of the current watch's positions on a map and describes the day's last position in
 * three text views. onCreate builds the views and requests today. A tap on the title opens the
 * calendar window, whose callback sets the title label and requests the chosen date. Each request
 * shows the loading dialog, calls getHistoryPosition with the watch's sn and passes the returned
 * array to showLocus, which clears the map before drawing. The activity forwards its own lifecycle
 * calls to the MapView.
 */
package com.dorvivex.safehero.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.service.ApiClient;
import com.dorvivex.safehero.utils.T;
import com.dorvivex.safehero.view.CalendarWindow;
import com.dorvivex.safehero.view.CustomDialog;
import com.dorvivex.safehero.view.ImmersedNotificationBar;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史轨迹
 * Shows the current watch's positions of one day (today at first) as a line with a dot for each
 * position; the last position of the day is described below the map. A tap on the title opens the
 * calendar to pick another day.
 */
public class HistoryLocusActivity extends Activity implements View.OnClickListener,
		CalendarWindow.HistoryLocusCallback {
	private MapView locusmap;
	private AMap aMap;
	private ImageButton image_back;
	private TextView title, his_address, his_address_detail, his_address_time;
	private CalendarWindow calendarWindow;
	private CustomDialog loadingDialog;
	private ApiClient apiClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historylocus);
		apiClient = new ApiClient();
		// init must run before the first query, because getHistoryLocus uses loadingDialog and
		// showLocus uses the map and text views that init sets.
		init(savedInstanceState);
		// 默认查询今天的轨迹
		getHistoryLocus(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
	}

	public void init(Bundle savedInstanceState) {
		locusmap = (MapView) findViewById(R.id.locusmap);
		// MapView gets the lifecycle callbacks of this activity, starting here.
		locusmap.onCreate(savedInstanceState);
		if (aMap == null) {
			aMap = locusmap.getMap();
		}
		loadingDialog = new CustomDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);

		title = (TextView) findViewById(R.id.title);
		title.setText("今天");
		title.setOnClickListener(this);
		image_back = (ImageButton) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);

		his_address = (TextView) findViewById(R.id.his_address);
		his_address_detail = (TextView) findViewById(R.id.his_address_detail);
		his_address_time = (TextView) findViewById(R.id.his_address_time);

		calendarWindow = new CalendarWindow(this);
		// The window calls back into onGetHistoryLocus with the chosen date and the label for the
		// title.
		calendarWindow.setHistoryLocusCallback(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.image_back) {
			finish();
		} else if (v.getId() == R.id.title) {
			// 日历从整个标题栏下方弹出
			calendarWindow.showPopupWindow((View) title.getParent());
		}
	}

	@Override
	public void onGetHistoryLocus(String date, String label) {
		// The label is set before the query, so the title shows the chosen day even if the query
		// then fails.
		title.setText(label);
		getHistoryLocus(date);
	}

	/**
	 * 查询某天的轨迹
	 *
	 * @param date yyyy-MM-dd
	 */
	public void getHistoryLocus(String date) {
		loadingDialog.setMessage("正在获取轨迹...");
		loadingDialog.show();
		// The logged-in user must have a watch at this point; its sn selects whose positions are
		// fetched.
		String sn = SafeHeroApplication.getInstance().getLoginUser().getWatch().getSn();
		apiClient.getHistoryPosition(date, sn, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getBoolean("success")) {
						showLocus(response.optJSONArray("obj"));
					} else {
						// A refused query still clears the map and shows the empty-day text before
						// the server message, so the previous day's line does not stay on screen.
						showLocus(null);
						T.showShort(response.getString("msg"));
					}
				} catch (JSONException e) {
					// A reply with no "success" field ends here and leaves the map as it was.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// A failed request leaves the earlier drawing in place and only shows the toast.
				T.showShort(R.string.login_error);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after success and failure alike, so the dialog closes either way.
				loadingDialog.dismiss();
			}
		});
	}

	/**
	 * 在地图上画出轨迹。The positions come in time order; each has gdlatitude, gdlongitude,
	 * locationaddress, locationtype and createdatetime, as the position of MapFragment2.
	 */
	private void showLocus(JSONArray positions) {
		// The previous day's markers and line are cleared first, also when the new day turns out
		// to be empty.
		aMap.clear();
		if (positions == null || positions.length() == 0) {
			his_address.setText("当天没有轨迹记录");
			his_address_detail.setText("");
			his_address_time.setText("");
			return;
		}
		List<LatLng> points = new ArrayList<LatLng>();
		for (int i = 0; i < positions.length(); i++) {
			JSONObject position = positions.optJSONObject(i);
			LatLng point = new LatLng(position.optDouble("gdlatitude"), position.optDouble("gdlongitude"));
			points.add(point);
			// 最后一个点是宝贝当天最后的位置
			int icon = (i == positions.length() - 1) ? R.drawable.location_marker : R.drawable.history_dot;
			aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(point)
					.icon(BitmapDescriptorFactory.fromResource(icon)));
		}
		// A line needs at least two points; a day with a single position shows only its marker.
		if (points.size() > 1) {
			aMap.addPolyline(new PolylineOptions().addAll(points).width(8)
					.color(getResources().getColor(R.color.locus_color)));
		}

		JSONObject last = positions.optJSONObject(positions.length() - 1);
		// "2" is described as network positioning; any other value, a missing field included, is
		// described as satellite.
		String type_txt = "2".equals(last.optString("locationtype")) ? "网络" : "卫星";
		his_address.setText(last.optString("locationaddress"));
		// With 5 positions and a last locationtype of "1", this reads 当天共5个定位点(最后一次采用卫星定位).
		his_address_detail.setText("当天共" + points.size() + "个定位点(最后一次采用" + type_txt + "定位)");
		his_address_time.setText("定位时间:" + last.optString("createdatetime"));
		// Centers the map on the last point at zoom 16.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(points.get(points.size() - 1), 16));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each lifecycle call of the activity is passed on to the MapView, which it needs in order
		// to draw, save and release the map.
		locusmap.onResume();
		new ImmersedNotificationBar(this).setStateBarColor(getResources().getColor(R.color.title_background));
	}

	@Override
	public void onPause() {
		super.onPause();
		locusmap.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		locusmap.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		locusmap.onDestroy();
	}
}
