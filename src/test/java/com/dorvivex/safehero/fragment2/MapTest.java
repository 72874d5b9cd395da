/*
 * Tests the position tab and the history track screen against the test server. positionTab signs
 * in as the demo parent and opens the tab, and push hands a JPush custom message to the running
 * activity. The tests read the watch record from server.watch to know what the tab should show.
 * They call later to get past the delayed locate command and the twenty-second wait for an answer.
 * They check the AMap camera, markers, popups and toasts. setWatchOnline and failNext change
 * server state, so the offline test restores the watch in a finally block.
 */
package com.dorvivex.safehero.fragment2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.dorvivex.safehero.AppTestBase;
import com.dorvivex.safehero.activity.ChildPositonActivity;
import com.dorvivex.safehero.activity.HistoryLocusActivity;
import com.dorvivex.safehero.activity2.MainActivity;
import com.dorvivex.safehero.view.BatteryView;
import com.dorvivex.safehero.view.CheckableLayout;
import com.seltador.etshx2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/** Locate the child on the position tab, and the history track. */
public class MapTest extends AppTestBase {

	/** Signs in as the demo parent and opens the position tab (its fragment starts a locate). */
	private static MainActivity positionTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signIn(DEMO_PHONE, DEMO_PASSWORD)).setup().get();
		main.findViewById(R.id.linear_pos).performClick();
		return main;
	}

	/**
	 * Broadcasts the JSON as the JPush extra of a message-received intent in the app's category.
	 * It then idles the main looper so the receiver has run before the caller asserts.
	 */
	private static void push(MainActivity main, String json) {
		main.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory("com.seltador.etshx2")
				.putExtra(JPushInterface.EXTRA_EXTRA, json));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void locateShowsTheWatchsPositionAddressTimeAndBattery() {
		MainActivity main = positionTab();
		assertEquals("正在初始化手表设备,请耐心等待", text(main, R.id.his_address));
		later(2000); // the command goes out 2 s after the tab starts
		@SuppressWarnings("unchecked")
		Map<String, Object> pos = (Map<String, Object>) server.watch(DEMO_SN).get("position");
		waitFor("the watch's position", () -> pos.get("locationaddress").equals(text(main, R.id.his_address)));
		assertTrue(text(main, R.id.his_address_detail).startsWith("定位时间:"));
		// The newest recorded locate request must name the demo watch as its equipmentId.
		java.util.List<Map<String, String>> locates = server.recorded("OrderAction_getBadyPosition.action");
		assertEquals(DEMO_SN, locates.get(locates.size() - 1).get("equipmentId"));

		AMap map = ((MapView) main.findViewById(R.id.map)).getMap();
		LatLng target = map.getCameraPosition().target;
		assertEquals((Double) pos.get("gdlatitude"), target.latitude, 1e-6);
		assertEquals((Double) pos.get("gdlongitude"), target.longitude, 1e-6);
		// The camera must centre on the watch's coordinates, and the first screen marker must be
		// visible once a position is shown.
		assertTrue(map.getMapScreenMarkers().get(0).isVisible());

		int battery = ((Number) server.watch(DEMO_SN).get("dl")).intValue();
		assertEquals(battery, ((BatteryView) main.findViewById(R.id.batteryView)).getPower());
		main.findViewById(R.id.battery_bg).performClick();
		PopupWindow popup = latestPopup();
		assertTrue(popup.isShowing());
		// Three bands of battery level: 75 gives the full message, and 35 gives the text with 35%.
		// 15 gives the charge warning. Exactly 60 or 20 falls into the upper of its two bands.
		assertEquals(battery >= 60 ? "电量还很饱满" : battery >= 20 ? "电量还剩" + battery + "%" : "低电量，请充电",
				((TextView) popup.getContentView()).getText().toString());
	}

	@Test
	public void positionPushesOfTheCurrentWatchMoveTheMarkerAndNoSignalClearsIt() {
		MainActivity main = positionTab();
		// A position for another serial must leave the address alone, because only pushes for the
		// current watch apply.
		push(main, "{\"type\":\"01\",\"sn\":\"SHX2159999999\",\"gdlatitude\":30.1,\"gdlongitude\":120.1,"
				+ "\"locationaddress\":\"别的手表\",\"locationtype\":\"1\",\"createdatetime\":\"2015-08-20 10:00:00\",\"dl\":50}");
		assertFalse("别的手表".equals(text(main, R.id.his_address)));

		// locationtype 2 makes the detail line end with the network-location note. dl 15 is under
		// 20, so the battery popup shows the low-battery text.
		push(main, "{\"type\":\"01\",\"sn\":\"" + DEMO_SN + "\",\"gdlatitude\":22.55,\"gdlongitude\":114.06,"
				+ "\"locationaddress\":\"深圳市少年宫\",\"locationtype\":\"2\",\"createdatetime\":\"2015-08-20 10:00:00\",\"dl\":15}");
		assertEquals("深圳市少年宫", text(main, R.id.his_address));
		assertTrue(text(main, R.id.his_address_detail).endsWith("(采用网络定位)"));
		assertEquals(22.55, ((MapView) main.findViewById(R.id.map)).getMap().getCameraPosition().target.latitude, 1e-6);
		main.findViewById(R.id.battery_bg).performClick();
		assertEquals("低电量，请充电",
				((TextView) latestPopup().getContentView()).getText().toString());

		// Type 00 carries no position. It raises a connection toast, puts the no-result text in
		// the address and hides the marker.
		push(main, "{\"type\":\"00\"}");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("暂时无法建立连接"));
		assertEquals("暂时没有定位结果", text(main, R.id.his_address));
		assertFalse(((MapView) main.findViewById(R.id.map)).getMap().getMapScreenMarkers().get(0).isVisible());
	}

	@Test
	public void aWatchThatDoesNotAnswerIsShownAtItsLastRecordAfterTwentySeconds() {
		// While offline, the watch never answers the locate command, so the tab stays on its
		// waiting text.
		server.setWatchOnline(DEMO_SN, false);
		try {
			MainActivity main = positionTab();
			later(2000);
			waitFor("the command sent", () -> "等待返回位置结果".equals(text(main, R.id.his_address)));
			// Twenty more seconds without an answer make the tab fetch the last record, seen as a
			// returnBadyPosition request, and show its address.
			later(20000);
			waitFor("the last record", () -> !server.recorded("OrderAction_returnBadyPosition.action").isEmpty()
					&& !"等待返回位置结果".equals(text(main, R.id.his_address)));
			@SuppressWarnings("unchecked")
			Map<String, Object> pos = (Map<String, Object>) server.watch(DEMO_SN).get("position");
			assertEquals(pos.get("locationaddress"), text(main, R.id.his_address));
		} finally {
			server.setWatchOnline(DEMO_SN, true);
		}
	}

	@Test
	public void aLocateTheServerRefusesCanBeAskedAgain() {
		// Only the next getBadyPosition call fails and shows the server-error toast. The retry
		// from the position button then gets the watch's position.
		server.failNext("OrderAction_getBadyPosition.action", 200);
		MainActivity main = positionTab();
		later(2000);
		waitFor("the refusal", () -> "服务器错误".equals(ShadowToast.getTextOfLatestToast()));
		main.findViewById(R.id.position).performClick();
		later(2000);
		@SuppressWarnings("unchecked")
		Map<String, Object> pos = (Map<String, Object>) server.watch(DEMO_SN).get("position");
		waitFor("the watch's position", () -> pos.get("locationaddress").equals(text(main, R.id.his_address)));
	}

	@Test
	public void networkBannerShowsWithoutNetworkAndHidesWhenTheServerAnswers() {
		MainActivity main = positionTab();
		View banner = main.findViewById(R.id.netStatuView);
		// The active network is saved so it can be restored. The banner must then hide after the
		// connectivity broadcast reports a network again.
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals("世界最遥远的距离就是没有网。检查设置。", text(main, R.id.netStatuTxt));

		shadowOf(cm).setActiveNetworkInfo(connected);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor("the banner to hide", () -> banner.getVisibility() == View.GONE);
	}

	@Test
	public void historyTrackFromThePositionTabShowsTodaysPositionsAndOneOpensWithItsAddress() {
		MainActivity main = positionTab();
		// The top image button on the position tab starts the history screen, and the started
		// intent is used to build it.
		main.findViewById(R.id.view_top_img_btn).performClick();
		Intent intent = waitForStarted(main);
		assertEquals(HistoryLocusActivity.class.getName(), intent.getComponent().getClassName());
		HistoryLocusActivity history = Robolectric.buildActivity(HistoryLocusActivity.class, intent).setup().get();
		waitFor("today's track", () -> text(history, R.id.his_address_time).startsWith("定位时间:"));
		assertEquals("今天", text(history, R.id.title));
		AMap map = ((MapView) history.findViewById(R.id.locusmap)).getMap();
		int points = map.getMapScreenMarkers().size();
		assertTrue(points >= 1);
		// The detail line counts the day's points, so it must match the number of markers on the
		// map.
		assertTrue(text(history, R.id.his_address_detail).startsWith("当天共" + points + "个定位点"));

		// Built from bare coordinates, this screen shows them with five decimals as north latitude
		// and east longitude, so 22.5431 reads 22.54310.
		ChildPositonActivity one = Robolectric.buildActivity(ChildPositonActivity.class, new Intent()
				.putExtra("latitude", 22.5431).putExtra("longitude", 114.0579)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("位置", text(one, R.id.title));
		assertEquals("北纬22.54310°，东经114.05790°", text(one, R.id.his_address));
		assertEquals(22.5431, ((MapView) one.findViewById(R.id.locusmap)).getMap().getCameraPosition().target.latitude, 1e-6);
	}

	@Test
	public void aDayWithoutTrackPickedInTheCalendarSaysSo() {
		signIn(DEMO_PHONE, DEMO_PASSWORD);
		HistoryLocusActivity history = Robolectric.buildActivity(HistoryLocusActivity.class).setup().get();
		waitFor("today's track", () -> text(history, R.id.his_address_time).startsWith("定位时间:"));
		history.findViewById(R.id.title).performClick();
		PopupWindow calendar = latestPopup();
		assertTrue(calendar.isShowing());
		firstCell((ViewGroup) calendar.getContentView()).performClick(); // the oldest day shown, weeks ago
		// Picking a day closes the calendar and moves the title off today. For a day with no
		// track, it also leaves the map with no markers.
		waitFor("the empty day", () -> "当天没有轨迹记录".equals(text(history, R.id.his_address)));
		assertFalse(calendar.isShowing());
		assertFalse("今天".equals(text(history, R.id.title)));
		assertTrue(((MapView) history.findViewById(R.id.locusmap)).getMap().getMapScreenMarkers().isEmpty());
	}

	/**
	 * Depth-first search for the first CheckableLayout, testing each child before its subtree. It
	 * returns null if the tree holds none.
	 */
	private static View firstCell(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof CheckableLayout) {
				return child;
			}
			// Views that are not groups give null, and the loop goes on to the next sibling.
			View found = child instanceof ViewGroup ? firstCell((ViewGroup) child) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
