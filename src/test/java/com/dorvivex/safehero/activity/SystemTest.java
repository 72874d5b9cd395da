/*
 * Covers the positioning-mode, system-settings and more-settings screens, each test on a newly
 * registered watch whose administrator is signed in. Screens are opened with the full Robolectric
 * lifecycle and driven by clicks on rows, popups and the gesture grid. Results are checked in
 * three places: the drawable behind each switch, the watch's dwms field and settings rows on the
 * server object, and the requests it recorded. Asynchronous effects are awaited with waitFor, so
 * each wait names the condition that ends it.
 */
package com.dorvivex.safehero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvivex.safehero.AppTestBase;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.pattern.CreateGesturePasswordActivity;
import com.dorvivex.safehero.utils.PopUtils;
import com.seltador.etshx2.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Positioning mode, system settings, more settings; each on a watch of its own. */
public class SystemTest extends AppTestBase {

	/**
	 * Used by every account these tests register, so signing in after registration works with the
	 * same value.
	 */
	private static final String PASSWORD = "sys123";

	/** A new account registered as the administrator of a new watch; the app is signed in as it. */
	private static void adminOfNewWatch(String phone, String sn) throws Exception {
		newAdmin(phone, sn, PASSWORD);
		signIn(phone, PASSWORD);
	}

	/**
	 * Runs create, start and resume before returning the activity, so its views are laid out and
	 * its first loads have started.
	 */
	private static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/**
	 * Tells which drawable resource a view's background was created from. A view with no
	 * background counts as not matching instead of throwing.
	 */
	private static boolean shows(Activity a, int viewId, int drawableId) {
		Drawable d = a.findViewById(viewId).getBackground();
		return d != null && shadowOf(d).getCreatedFromResId() == drawableId;
	}

	/**
	 * Returns the settingcontent of the first settings row for this watch and type, or null when
	 * there is none. Type 7 is the position switch and type 6 the volume.
	 */
	private static String setting(String sn, String type) {
		for (Map<String, Object> m : server.table("settings")) {
			if (sn.equals(m.get("equipmentId")) && type.equals(m.get("settingtype"))) {
				return (String) m.get("settingcontent");
			}
		}
		return null;
	}

	@Test
	public void positioningModeIsShownAndChangedOnTheWatch() throws Exception {
		adminOfNewWatch("13918061901", "SHX2SYS000019");
		LBSModelActivity lbs = open(LBSModelActivity.class);
		// The mode is loaded from the server, and a new watch starts in low mode.
		waitFor("the current mode", () -> shows(lbs, R.id.item_low_switch, R.drawable.ic_radiobutton_checked));
		lbs.findViewById(R.id.item_high_switch).performClick();
		waitFor("tracking mode", () -> shows(lbs, R.id.item_high_switch, R.drawable.ic_radiobutton_checked));
		// Tapping high mode writes straight to the watch's dwms field, with no further
		// confirmation step.
		assertEquals("m1,299_追踪模式", server.watch("SHX2SYS000019").get("dwms"));

		lbs.findViewById(R.id.layout_mid).performClick();
		((SeekBar) popup().findViewById(R.id.seekBar1)).setProgress(15);
		popup().findViewById(R.id.activity_pop_sure).performClick();
		waitFor("the picked interval", () -> "m2,2700_一般模式".equals(server.watch("SHX2SYS000019").get("dwms")));
		waitFor("mid mode", () -> shows(lbs, R.id.item_mid_switch, R.drawable.ic_radiobutton_checked));

		// A second activity proves the mid mode comes from the server and not from the first
		// screen's state.
		LBSModelActivity again = open(LBSModelActivity.class);
		waitFor("the mode read back", () -> shows(again, R.id.item_mid_switch, R.drawable.ic_radiobutton_checked));
		assertTrue(shows(again, R.id.item_high_switch, R.drawable.ic_radiobutton_normal));
		assertEquals("每45分钟定位一次", text(again, R.id.item_mid_disturb));
		// the interval picker opened on a stored 45 starts its bar where 45 is
		new PopUtils(again).initPopupWindowSeekBarSelect(again.findViewById(R.id.layout_mid), "设置定位间隔", "", 45, "", 30, 0);
		// Progress 15 here matches the 15 that produced 45 minutes above, so the picker and the
		// stored value agree in both directions.
		assertEquals(15, ((SeekBar) popup().findViewById(R.id.seekBar1)).getProgress());
	}

	@Test
	public void midModeShowsItsIntervalInMinutesAndTheSelectedModeIsNotSentAgain() throws Exception {
		adminOfNewWatch("13918061902", "SHX2SYS000020");
		LBSModelActivity lbs = open(LBSModelActivity.class);
		waitFor("the current mode", () -> shows(lbs, R.id.item_low_switch, R.drawable.ic_radiobutton_checked));
		// Counted before the taps. Tapping the already checked low mode must send nothing, so only
		// the mid tap adds a request.
		int sent = server.recorded("OrderAction_positionMode.action").size();
		lbs.findViewById(R.id.item_low_switch).performClick();
		lbs.findViewById(R.id.item_mid_switch).performClick();
		waitFor("mid mode", () -> shows(lbs, R.id.item_mid_switch, R.drawable.ic_radiobutton_checked));
		assertEquals(sent + 1, server.recorded("OrderAction_positionMode.action").size());
		// With no interval picked, mid mode is sent with 1800 seconds, which the next screen shows
		// as every 30 minutes.
		assertEquals("m2,1800_一般模式", server.watch("SHX2SYS000020").get("dwms"));

		LBSModelActivity again = open(LBSModelActivity.class);
		waitFor("the mode read back", () -> shows(again, R.id.item_mid_switch, R.drawable.ic_radiobutton_checked));
		assertEquals("每30分钟定位一次", text(again, R.id.item_mid_disturb));
	}

	@Test
	public void systemSettingsSwitchPositionSetAGesturePasswordAndOpenTheirScreens() throws Exception {
		adminOfNewWatch("13918062101", "SHX2SYS000021");
		ActivityController<SysSettingActivity> screen = Robolectric.buildActivity(SysSettingActivity.class).setup();
		SysSettingActivity sys = screen.get();
		// Both conditions are required, because the switch drawable could match before the
		// getPMSwitch request has been made.
		waitFor("the switches", () -> server.recorded("SettingAction_getPMSwitch.action").size() > 0
				&& shows(sys, R.id.pos_orc, R.drawable.img_on));
		assertTrue(shows(sys, R.id.lock_orc, R.drawable.img_off));
		sys.findViewById(R.id.linear_pos).performClick();
		waitFor("the position switch off", () -> shows(sys, R.id.pos_orc, R.drawable.img_off));
		// Switching position off is stored as setting type 7 with content 0.
		assertEquals("0", setting("SHX2SYS000021", "7"));

		sys.findViewById(R.id.linear_lock).performClick();
		// With no saved pattern, the lock row starts the pattern-creation screen. The test builds
		// that screen from the very intent, so it sees the same extras.
		Intent gesture = waitForStarted(sys);
		assertEquals(CreateGesturePasswordActivity.class.getName(), gesture.getComponent().getClassName());
		CreateGesturePasswordActivity create = Robolectric.buildActivity(CreateGesturePasswordActivity.class, gesture)
				.setup().get();
		// The first draw sets the pattern and the second confirms it. Cells 0, 1, 2 and 5 are
		// saved as the string 0125.
		drawPattern(create, 0, 1, 2, 5);
		drawPattern(create, 0, 1, 2, 5);
		assertTrue(create.isFinishing());
		assertTrue(SafeHeroApplication.getInstance().getLockPatternUtils().checkPattern("0125"));
		// Pausing and resuming makes the settings screen look again for a saved pattern, so the
		// lock switch turns on.
		screen.pause().resume();
		assertTrue(shows(sys, R.id.lock_orc, R.drawable.img_on));

		sys.findViewById(R.id.offlinemap).performClick();
		assertEquals(OfflineMapActivity.class.getName(), waitForStarted(sys).getComponent().getClassName());
		sys.findViewById(R.id.linear_client).performClick();
		assertEquals(SafeKFCenterActivity.class.getName(), waitForStarted(sys).getComponent().getClassName());
		sys.findViewById(R.id.linear_update).performClick();
		// The update check answers with a toast and opens no screen.
		waitFor("the version answer", () -> "已是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps the cells of the nine-cell grid in order, then the continue/confirm button. */
	private static void drawPattern(CreateGesturePasswordActivity create, int... cells) {
		android.view.ViewGroup grid = create.findViewById(R.id.gesturepwd_create_lockview);
		for (int cell : cells) {
			((android.view.ViewGroup) grid.getChildAt(cell / 3)).getChildAt(cell % 3).performClick();
		}
		create.findViewById(R.id.right_btn).performClick();
	}

	@Test
	public void onlyTheAdministratorSwitchesAndAGesturePasswordMustBeLongAndRepeated() throws Exception {
		adminOfNewWatch("13918062102", "SHX2SYS000022");
		// An invite code (the obj field returned by addICode) and an SMS code from addVCode let a
		// second account register onto the same watch as an ordinary member.
		String code = new JSONObject(call("UserAction_addICode.action", "userid", String.valueOf(server.user("13918062102").get("userid")),
				"watchid", String.valueOf(server.watch("SHX2SYS000022").get("watchid")))).getString("obj");
		call("UserAction_addVCode.action", "mobilenumber", "13918062103");
		call("UserAction_commUserRegister.action", "mobilenumber", "13918062103", "password", PASSWORD, "vCode",
				server.lastVerificationCode("13918062103"), "iCode", code);
		signIn("13918062103", PASSWORD);
		SysSettingActivity sys = open(SysSettingActivity.class);
		int saves = server.recorded("SettingAction_savePositionAndMonitorSwitch.action").size();
		for (int row : new int[] { R.id.linear_pos, R.id.linear_jt }) {
			// Reset on each pass so the assertion sees the toast from this row's tap and not from
			// the previous one.
			ShadowToast.reset();
			sys.findViewById(row).performClick();
			assertEquals("您不是管理员,无法操作!", ShadowToast.getTextOfLatestToast());
		}
		// Neither refused tap may reach savePositionAndMonitorSwitch.
		assertEquals(saves, server.recorded("SettingAction_savePositionAndMonitorSwitch.action").size());

		CreateGesturePasswordActivity create = open(CreateGesturePasswordActivity.class);
		TextView tip = create.findViewById(R.id.gesturepwd_create_text);
		// Three cells are below the minimum of four. The tip changes and the draw is discarded.
		drawPattern(create, 0, 1, 2);
		assertEquals("至少连接4个点，请重新绘制", tip.getText().toString());
		drawPattern(create, 0, 1, 2, 5);
		// The confirming draw ends in cell 4 instead of 5. The mismatch keeps the screen open and
		// no pattern is saved.
		drawPattern(create, 0, 1, 2, 4);
		assertEquals("与上次绘制的图案不一致，请重新绘制", tip.getText().toString());
		assertFalse(create.isFinishing());
		assertFalse(SafeHeroApplication.getInstance().getLockPatternUtils().savedPatternExists());
	}

	@Test
	public void moreSettingsSetTheVolumeFindAndPowerOffTheWatchAndOpenSafeAreas() throws Exception {
		adminOfNewWatch("13918062201", "SHX2SYS000023");
		MoreSettingActivity more = open(MoreSettingActivity.class);
		more.findViewById(R.id.linear_volume).performClick();
		// The volume row opens a popup window, not an activity. latestPopup returns that window so
		// its content view can be searched.
		PopupWindow volume = latestPopup();
		volume.getContentView().findViewById(R.id.rela_vol_d).performClick();
		// The rela_vol_d choice is stored as setting type 6 with content 2.
		waitFor("the volume saved", () -> "2".equals(setting("SHX2SYS000023", "6")));

		more.findViewById(R.id.linear_find).performClick();
		waitFor("the ring command", () -> "命令发送成功，请注意手表铃声！".equals(ShadowToast.getTextOfLatestToast()));
		// The find request must name this test's own watch serial.
		assertEquals("SHX2SYS000023", last("OrderAction_findWatch.action").get("equipmentId"));
		more.findViewById(R.id.linear_close).performClick();
		waitFor("the power-off command", () -> "处理成功".equals(ShadowToast.getTextOfLatestToast()));
		// Powering off marks the watch offline on the server object.
		assertEquals(Boolean.FALSE, server.watch("SHX2SYS000023").get("online"));

		more.findViewById(R.id.linear_safe).performClick();
		assertEquals(SafeAreaListActivity.class.getName(), waitForStarted(more).getComponent().getClassName());
		// The safe-area row starts exactly one activity, and nothing else is queued after it.
		assertNull(shadowOf(more).getNextStartedActivity());
	}

	/**
	 * Returns the parameters of the most recent request to the action. It throws if none has been
	 * recorded.
	 */
	private static Map<String, String> last(String action) {
		java.util.List<Map<String, String>> all = server.recorded(action);
		return all.get(all.size() - 1);
	}
}
