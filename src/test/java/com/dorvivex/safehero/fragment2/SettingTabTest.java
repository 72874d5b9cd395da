/*
 * Checks the settings tab of MainActivity: the child's nickname and step count, the watch's QR
 * dialog, the nine grid tiles and the bill query. It also checks that a rebuilt activity keeps the
 * last step count. openSettingsTab signs in and opens the tab. deliverStepPush waits until the
 * server has pushed a step message to the demo watch, then replays the newest one as a JPush
 * broadcast. That broadcast is what brings the step count onto the tab.
 */
package com.dorvivex.safehero.fragment2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.dorvivex.safehero.AppTestBase;
import com.dorvivex.safehero.activity.AddWatchActivity;
import com.dorvivex.safehero.activity.AlarmManagerctivity;
import com.dorvivex.safehero.activity.ContextualModelActivity;
import com.dorvivex.safehero.activity.FamilyMembersActivity;
import com.dorvivex.safehero.activity.LBSModelActivity;
import com.dorvivex.safehero.activity.MoreSettingActivity;
import com.dorvivex.safehero.activity.RedFlowerActivity;
import com.dorvivex.safehero.activity.SysSettingActivity;
import com.dorvivex.safehero.activity2.MainActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.seltador.etshx2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The settings tab of the main screen. */
public class SettingTabTest extends AppTestBase {

	private static MainActivity openSettingsTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signIn(DEMO_PHONE, DEMO_PASSWORD)).setup().get();
		main.findViewById(R.id.linear_set).performClick();
		return main;
	}

	/** The server's last step push for the demo watch, delivered as JPush delivers a custom message. */
	private static void deliverStepPush(MainActivity main) {
		// Step pushes are recognised by a quoted 15 in their JSON, the type the step push in
		// PushTest also uses.
		waitFor("the step push", () -> server.pushesTo(DEMO_SN).stream().anyMatch(p -> p.contains("\"15\"")));
		List<String> pushes = server.pushesTo(DEMO_SN);
		// Filtering leaves only step pushes, so the last element is the newest of them.
		pushes.removeIf(p -> !p.contains("\"15\""));
		main.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory("com.seltador.etshx2")
				.putExtra(JPushInterface.EXTRA_EXTRA, pushes.get(pushes.size() - 1)));
	}

	@Test
	public void settingsTabShowsChildAndStepsTheWatchQrEachTileAndQueriesTheBill() throws Exception {
		MainActivity main = openSettingsTab();
		Map<String, Object> watch = server.watch(DEMO_SN);
		assertEquals(watch.get("badynick"), text(main, R.id.setting_name));
		deliverStepPush(main);
		waitFor("the step count", () -> String.valueOf(server.watch(DEMO_SN).get("step")).equals(text(main, R.id.setting_step)));

		main.findViewById(R.id.linear_qr).performClick();
		Dialog qr = ShadowDialog.getLatestDialog();
		assertTrue(qr.isShowing());
		assertTrue(text(qr.getWindow().getDecorView(), R.id.imei_name)
				.endsWith("手表号码:" + watch.get("watchphonenumber")));
		// The QR bitmap's pixels are handed to ZXing's QR reader, and decoding them must give back
		// the demo watch's serial.
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_img)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		assertEquals(DEMO_SN, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());
		qr.findViewById(R.id.btn_cancel).performClick();

		// Label and expected screen for each grid position in order. Null marks the bill tile,
		// which starts no screen and sends a bill query instead.
		Object[][] tiles = { { "联系人", FamilyMembersActivity.class }, { "免打扰", ContextualModelActivity.class },
				{ "红花榜", RedFlowerActivity.class }, { "闹钟设置", AlarmManagerctivity.class },
				{ "定位模式", LBSModelActivity.class }, { "话费查询", null }, { "添加手表", AddWatchActivity.class },
				{ "系统设置", SysSettingActivity.class }, { "其他设置", MoreSettingActivity.class } };
		GridView grid = (GridView) main.findViewById(R.id.setting_grid);
		// Bill requests recorded before the clicks; the first new one, found at this index, is the
		// one the bill tile sent.
		int bills = server.recorded("OrderAction_getBill.action").size();
		for (int i = 0; i < tiles.length; i++) {
			View tile = grid.getAdapter().getView(i, null, grid);
			assertEquals(tiles[i][0], text(tile, R.id.item_tag));
			// Each click's next started activity is compared by class name, with null standing for
			// no screen started.
			grid.performItemClick(tile, i, i);
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(tiles[i][1] == null ? null : ((Class<?>) tiles[i][1]).getName(),
					next == null ? null : next.getComponent().getClassName());
		}
		waitFor("the bill query", () -> server.recorded("OrderAction_getBill.action").size() > bills);
		Map<String, String> query = server.recorded("OrderAction_getBill.action").get(bills);
		assertEquals(DEMO_SN, query.get("equipmentId"));
		assertEquals("102", query.get("param"));
		assertEquals("查询指令已发送,请等待查询结果", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRebuiltSettingsTabShowsTheLastStepCountBeforeTheWatchAnswersAgain() {
		MainActivity first = openSettingsTab();
		String steps = String.valueOf(server.watch(DEMO_SN).get("step"));
		deliverStepPush(first);
		waitFor("the step count", () -> steps.equals(text(first, R.id.setting_step)));
		// A new MainActivity built from the same intent must show the count before any new push
		// arrives, so the count cannot come from a fresh answer.
		MainActivity again = Robolectric.buildActivity(MainActivity.class, first.getIntent()).setup().get();
		assertEquals(steps, text(again, R.id.setting_step));
	}
}
