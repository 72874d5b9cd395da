/*
 * Covers safe-area editing and the offline-map city list with Robolectric. Safe-area tests fake
 * the phone's network location with ShadowLocationManager, then drive SafeAreaListActivity and
 * SafeAreaActivity by clicks and dialogs, checking the `server` table "saferegions" through
 * area(). The list screen gets its results only when the test calls receiveResult with the Intent
 * it started. Offline-map tests lay the ExpandableListView out again before each row lookup, and
 * move time forward with later() to watch each city's download state.
 */
package com.dorvivex.safehero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.dorvivex.safehero.AppTestBase;
import com.seltador.etshx2.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Safe areas and offline maps. */
public class SafeAreaAndOfflineMapTest extends AppTestBase {

	private static Map<String, Object> area(String name) {
		// Returns the first row with this exact name, or null; names carry a random suffix, so a
		// row from another run is unlikely to match.
		for (Map<String, Object> row : server.table("saferegions")) {
			if (name.equals(row.get("saferegionname"))) {
				return row;
			}
		}
		return null;
	}

	/** The list's row for the name, or -1. */
	private static int row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Adapter items are JSONObjects; optString gives "" when the name is missing.
			if (name.equals(((JSONObject) list.getAdapter().getItem(i)).optString("saferegionname"))) {
				return i;
			}
		}
		return -1;
	}

	/** Names the area through SafeAreaEditDialog, opened from the name row. */
	private static void rename(SafeAreaActivity screen, String name) {
		screen.findViewById(R.id.linear_safe).performClick();
		// The dialog opened by the click above is the latest one.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editinput)).setText(name);
		dialog.findViewById(R.id.btnok).performClick();
	}

	/** The phone's network position is the given place; add mode locates once through it. */
	private static void phoneAt(double lat, double lon) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLocationEnabled(true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lon);
		// Stamping the fix with the current time makes it a fresh position.
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
	}

	@Test
	public void aSafeAreaIsAddedListedEditedAndDeleted() {
		signIn(DEMO_PHONE, DEMO_PASSWORD);
		// The nanoTime remainder keeps names apart between runs against the same server.
		String name = "学校" + System.nanoTime() % 100000, renamed = name + "东门";
		phoneAt(22.5401, 114.0601);
		SafeAreaListActivity list = Robolectric.buildActivity(SafeAreaListActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.safeArealistView);
		list.findViewById(R.id.title_historylocus).performClick();
		Intent addIntent = shadowOf(list).getNextStartedActivity();
		SafeAreaActivity add = Robolectric.buildActivity(SafeAreaActivity.class, addIntent).setup().get();
		// The address shows latitude with five decimals, so 22.5401 reads as 22.54010.
		waitFor("the phone's position", () -> text(add, R.id.safe_address).startsWith("北纬22.54010°"));
		rename(add, name);
		((SeekBar) add.findViewById(R.id.seekbar_dis)).setProgress(200);
		add.findViewById(R.id.safe_edit_btn).performClick();
		waitFor("the save", add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		Map<String, Object> saved = area(name);
		assertEquals(500, saved.get("radius"));
		assertEquals(22.5401, (Double) saved.get("latitude"), 1e-6);

		// The started screen does not report back on its own, so delivering RESULT_OK here makes
		// the list reload.
		shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, null);
		waitFor("the new row", () -> row(rows, name) >= 0);
		View item = rows.getAdapter().getView(row(rows, name), null, rows);
		assertEquals("方圆500米", text(item, R.id.safedistance));

		rows.performItemClick(item, row(rows, name), 0);
		Intent editIntent = shadowOf(list).getNextStartedActivity();
		SafeAreaActivity edit = Robolectric.buildActivity(SafeAreaActivity.class, editIntent).setup().get();
		assertEquals(name, text(edit, R.id.safe_name));
		assertEquals("半径500米", text(edit, R.id.snippet));
		edit.findViewById(R.id.safe_edit_btn).performClick(); // 编辑安全区域
		rename(edit, renamed);
		edit.findViewById(R.id.safe_edit_btn).performClick(); // 保存安全区域
		waitFor("the edit", edit::isFinishing);
		assertNull(area(name));
		// The rename keeps the same saferegionid, so the edit changes the existing row.
		assertEquals(saved.get("saferegionid"), area(renamed).get("saferegionid"));

		shadowOf(list).receiveResult(editIntent, Activity.RESULT_OK, null);
		waitFor("the renamed row", () -> row(rows, renamed) >= 0);
		// The long-click listener is called directly with a null view; the confirm dialog it opens
		// performs the delete.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, row(rows, renamed), 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnok).performClick();
		waitFor("the delete", () -> row(rows, renamed) < 0);
		assertNull(area(renamed));
	}

	@Test
	public void aNewAreaNeedsANameAndMovesWhereTheMapIsTapped() {
		signIn(DEMO_PHONE, DEMO_PASSWORD);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// No fix is simulated yet, so the screen has no position when the first checks run.
		shadowOf(lm).setLocationEnabled(true); // the phone locates, but its first fix comes late
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		ActivityController<SafeAreaActivity> screen = Robolectric.buildActivity(SafeAreaActivity.class,
				new Intent().putExtra("isAdd", true)).setup();
		SafeAreaActivity add = screen.get();
		int saves = server.recorded("SaferegionAction_save.action").size();
		add.findViewById(R.id.safe_edit_btn).performClick();
		assertEquals("请输入安全区域名称.", ShadowToast.getTextOfLatestToast());

		add.findViewById(R.id.linear_safe).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editinput)).setText("  ");
		dialog.findViewById(R.id.btnok).performClick();
		assertEquals("请输入安全区域名称", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertEquals("安全区域名称", text(add, R.id.safe_name));
		assertEquals(saves, server.recorded("SaferegionAction_save.action").size());
		String name = "公园" + System.nanoTime() % 100000;
		rename(add, name);
		add.findViewById(R.id.safe_edit_btn).performClick();
		// With a name but no position, saving is refused and again no request is sent.
		assertEquals("请在地图上点选安全区域位置", ShadowToast.getTextOfLatestToast());
		assertEquals(saves, server.recorded("SaferegionAction_save.action").size());

		MapView map = (MapView) add.findViewById(R.id.safeAreaMap);
		int x = map.getWidth() / 4, y = map.getHeight() / 4;
		// The map coordinate under a point a quarter of the way in is taken before the tap, for
		// comparing with the marker afterwards.
		LatLng tapped = map.getMap().getProjection().fromScreenLocation(new android.graphics.Point(x, y));
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart form a tap; idling the main looper then
		// runs the posted work.
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(tapped.latitude, map.getMap().getMapScreenMarkers().get(0).getPosition().latitude, 1e-6);
		// Locale.US keeps the decimal point a dot in the expected text.
		assertTrue(text(add, R.id.safe_address).startsWith(String.format(java.util.Locale.US, "北纬%.5f°", tapped.latitude)));
		phoneAt(22.5401, 114.0601); // the fix after the tap leaves the tapped place
		shadowOf(Looper.getMainLooper()).idle();
		// The late fix neither moves the marker nor adds a second one.
		assertEquals(1, map.getMap().getMapScreenMarkers().size());
		add.findViewById(R.id.safe_edit_btn).performClick();
		waitFor("the save", add::isFinishing);
		assertEquals(tapped.latitude, (Double) area(name).get("latitude"), 1e-6);
		// Destroying the screen ends its location request.
		screen.destroy(); // the screen's location request ends with it
	}

	@Test
	public void aListWhoseReloadFailsAfterASaveShowsNoStaleRows() {
		signIn(DEMO_PHONE, DEMO_PASSWORD);
		// The area is stored through the server action directly, so the list has a row before the
		// failing reload.
		call("SaferegionAction_save.action", "saferegionname", "外婆家", "saferegionaddress", "东湖路", "longitude", "114.1",
				"latitude", "22.6", "radius", "300", "equipmentId", DEMO_SN);
		SafeAreaListActivity list = Robolectric.buildActivity(SafeAreaListActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.safeArealistView);
		waitFor("the area listed", () -> rows.getCount() > 0);
		int loads = server.recorded("SaferegionAction_getSafeRegion.action").size();
		server.failNext("SaferegionAction_getSafeRegion.action", 500);
		list.findViewById(R.id.title_historylocus).performClick();
		// Delivering RESULT_OK for the add screen makes the list reload, and that reload fails
		// with 500.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_OK, null); // a save came back
		waitFor("the failed reload", () -> server.recorded("SaferegionAction_getSafeRegion.action").size() > loads);
		// After the failed reload the list is empty rather than showing the old row.
		assertEquals(0, rows.getCount());
	}

	private static ExpandableListView offlineList(OfflineMapActivity screen) {
		return (ExpandableListView) screen.findViewById(R.id.list);
	}

	/** The row of a province or city on screen; the list lays out again after each step. */
	private static View rowOf(ExpandableListView list, String name) {
		// Pending main-thread work runs first, then a measure at the current exact size and a
		// layout rebuild the children from the adapter. Only rows on screen are searched, and a
		// missing name fails the test.
		shadowOf(Looper.getMainLooper()).idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// City rows have a city_name label; group rows use group_text.
			TextView label = (TextView) row.findViewById(row.findViewById(R.id.city_name) != null ? R.id.city_name : R.id.group_text);
			if (name.equals(label.getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static void click(ExpandableListView list, String name) {
		View row = rowOf(list, name);
		// The flat position of the row view is what performItemClick needs to expand a group or
		// pick a city.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	private static String state(ExpandableListView list, String city) {
		return text(rowOf(list, city), R.id.city_down);
	}

	@Test
	public void anOfflineCityIsDownloadedToInstalled() {
		OfflineMapActivity screen = Robolectric.buildActivity(OfflineMapActivity.class).setup().get();
		ExpandableListView list = offlineList(screen);
		assertEquals("离线地图", text(screen, R.id.title));
		// The adapter lists five provinces.
		assertEquals(5, list.getExpandableListAdapter().getGroupCount()); // without 香港, 澳门 and 全国概要图
		click(list, "江西省");
		// An expanded group's button shows the collapse label.
		assertEquals("收起", text(rowOf(list, "江西省"), R.id.group_image));
		assertEquals("12.40M", text(rowOf(list, "南昌"), R.id.city_size));
		assertEquals("下载", state(list, "南昌"));

		click(list, "南昌");
		later(200);
		// Advancing time from 200 ms, to 2200 ms, to 3200 ms moves the city from 10 % downloaded,
		// to unpacking, to installed.
		assertEquals("已下载10%", state(list, "南昌"));
		later(2000);
		assertTrue(state(list, "南昌").startsWith("正在解压"));
		later(1000);
		assertEquals("已安装", state(list, "南昌"));
	}

	@Test
	public void aSecondCityWaitsForTheFirstAndACollapsedProvinceSaysExpand() {
		OfflineMapActivity screen = Robolectric.buildActivity(OfflineMapActivity.class).setup().get();
		ExpandableListView list = offlineList(screen);
		click(list, "浙江省");
		click(list, "杭州");
		click(list, "宁波");
		// A city clicked while another is downloading is shown as waiting.
		assertEquals("正在等待", state(list, "宁波"));
		later(3200);
		assertEquals("已安装", state(list, "杭州"));
		// After 3200 ms the first city is installed and the second has left the waiting state;
		// after another 3200 ms it is installed too.
		assertFalse("正在等待".equals(state(list, "宁波")));
		later(3200);
		assertEquals("已安装", state(list, "宁波"));
		click(list, "浙江省");
		// Clicking the province again collapses it, and its button shows the expand label.
		assertEquals("展开", text(rowOf(list, "浙江省"), R.id.group_image));
	}
}
