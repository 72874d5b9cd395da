/*
 * Tests the watch's contact list, family numbers, do-not-disturb modes and alarms end to end. Each
 * test creates its own administrator and watch serial, so the server object's tables hold only
 * that test's rows for the watch. Accounts and seed rows are created through server actions with
 * call, then screens are built with Robolectric and driven through their views, popups and
 * dialogs. Assertions read both the rows the list adapters produce and the raw settings, maillist
 * and follows rows; settings are keyed by equipmentId and settingtype, with 1 for modes, 2 for
 * family numbers and 3 for alarms. Failures are injected with failNext, and the test then repeats
 * the action to show the screen recovers.
 */
package com.dorvivex.safehero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorvivex.safehero.AppTestBase;
import com.dorvivex.safehero.view.PickerView;
import com.seltador.etshx2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The watch's contacts, family numbers, do-not-disturb modes and alarms. */
public class WatchSettingsTest extends AppTestBase {

	/**
	 * Every account here uses the demo password, so signIn calls need no other value.
	 */
	private static final String PASSWORD = DEMO_PASSWORD;

	// ---- accounts of their own: a parent who activates a new watch, and a family member who follows it ----

	private static void newAdmin(String phone, String sn) {
		// Registers the phone as administrator of a new watch with the shared password.
		newAdmin(phone, sn, PASSWORD);
	}

	private static void newMember(String phone, String sn) {
		// The account exists before it is bound. bindUserWatch then adds it to the watch's
		// follows, which follower reads back as a usertype.
		newAccount(phone);
		call("UserAction_bindUserWatch.action", "userid", (String) server.user(phone).get("userid"), "watchid",
				(String) server.watch(sn).get("watchid"));
	}

	private static void saveSetting(String sn, String type, String content) {
		// Writes a setting row through the server action without going through any screen, so a
		// test can start with existing numbers, modes or alarms.
		call("SettingAction_saveSetting.action", "equipmentId", sn, "settingtype", type, "settingcontent", content);
	}

	// ---- what the stand-in holds ----

	private static List<Map<String, Object>> settings(String sn, String type) {
		// Keeps rows in table order. Tests index into the result, so get(1) is the second row
		// saved for that watch and type.
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> row : server.table("settings")) {
			if (sn.equals(row.get("equipmentId")) && type.equals(row.get("settingtype"))) {
				out.add(row);
			}
		}
		return out;
	}

	private static Map<String, Object> contact(String sn, String phone) {
		for (Map<String, Object> row : server.table("maillist")) {
			// The watchid is looked up from the serial on every row, so the watch must exist or
			// this throws. Returns null when no contact has the phone.
			if (server.watch(sn).get("watchid").equals(row.get("watchid")) && phone.equals(row.get("phone"))) {
				return row;
			}
		}
		return null;
	}

	private static String follower(String sn, String phone) {
		for (Map<String, Object> f : server.table("follows")) {
			// Returns the usertype of the account's follow row for the watch, or null if the
			// account does not follow it.
			if (f.get("watchid").equals(server.watch(sn).get("watchid")) && f.get("userid").equals(server.user(phone).get("userid"))) {
				return (String) f.get("usertype");
			}
		}
		return null;
	}

	// ---- the screens ----

	/** Types into the latest edit popup (PopUtils.initPopupWindowEdit) and confirms. */
	private static void type(String text) {
		// Uses whatever popup is latest. After a refused name, the next call types into the same
		// edit popup again.
		View edit = popup();
		((EditText) edit.findViewById(R.id.edit_content)).setText(text);
		edit.findViewById(R.id.btn_sure).performClick();
	}

	private static void pickTime(int hour, int minute) {
		View picker = popup();
		((PickerView) picker.findViewById(R.id.hours_pickerView)).setSelected(hour);
		((PickerView) picker.findViewById(R.id.minutes_pickerView)).setSelected(minute);
		// The hour and minute pickers are set directly, and the dialog's confirm button applies
		// them.
		picker.findViewById(R.id.button_true_mydialog).performClick();
	}

	/** Picks days in the custom cycle popup (from the cycle popup's "自定义" row). */
	private static void pickDays(int... dayRows) {
		// Opens the custom-days popup from the cycle popup, then toggles each given day row. With
		// no rows it confirms an empty choice, which the edit screens reject with 请选择周期！.
		popup().findViewById(R.id.rela_slfe_set).performClick();
		View days = popup();
		for (int id : dayRows) {
			days.findViewById(id).performClick();
		}
		days.findViewById(R.id.btn_sure).performClick();
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.photo_listView);
	}

	private static int rows(Activity a) {
		// A list with no adapter yet counts as empty, so waits can poll before the first load
		// ends.
		return list(a).getAdapter() == null ? 0 : list(a).getAdapter().getCount();
	}

	private static View row(Activity a, int position) {
		// Asks the adapter for a row view with no recycled view, so each call may build a new one.
		// Tests re-fetch rows after changes instead of keeping one.
		return list(a).getAdapter().getView(position, null, list(a));
	}

	private static View contactRow(Activity a, String phone) {
		// Linear search by the displayed phone. It returns null when there is no match, which the
		// waits use to detect both additions and deletions.
		for (int i = 0; i < rows(a); i++) {
			if (phone.equals(text(row(a, i), R.id.member_phone))) {
				return row(a, i);
			}
		}
		return null;
	}

	// ---- contacts ----

	@Test
	public void contactsAreAddedWithAnAvatarEditedAndDeleted() {
		String admin = "13905101501", sn = "SHX2SET01501", phone = "13812341501";
		newAdmin(admin, sn);
		signIn(admin, PASSWORD);
		ActivityController<FamilyMembersActivity> screen = Robolectric.buildActivity(FamilyMembersActivity.class).setup();
		FamilyMembersActivity members = screen.get();
		// The admin appearing as a contact shows the first load has finished.
		waitFor("the contact list", () -> contactRow(members, admin) != null);
		// The next list load fails with status 500. Pausing and resuming triggers that load, and
		// the loading dialog must still close.
		server.failNext("MaillistAction_getMaillistByWatchId.action", 500);
		screen.pause().resume();
		dialogClosed();

		members.findViewById(R.id.image_more).performClick();
		// The more menu's add entry starts the edit screen, and the test builds it from the
		// started intent.
		popup().findViewById(R.id.linear_add_member).performClick();
		MemberInfoEditActivity add = Robolectric.buildActivity(MemberInfoEditActivity.class,
				shadowOf(members).getNextStartedActivity()).setup().get();
		add.findViewById(R.id.linear_nickname).performClick();
		type("奶奶");
		add.findViewById(R.id.linear_phone).performClick();
		type(phone);
		add.findViewById(R.id.linear_type).performClick();
		popup().findViewById(R.id.selectPhoto).performClick(); // 仅打电话
		add.findViewById(R.id.linear_top_head).performClick();
		// The avatar picker is started for a result, so its result is handed back by hand with
		// receiveResult.
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		MemberHeadSelectActivity heads = Robolectric.buildActivity(MemberHeadSelectActivity.class, pick).setup().get();
		ListView headList = (ListView) heads.findViewById(R.id.head_listView);
		// Choosing position 4 in the avatar list is later stored as iconpath 4.
		headList.performItemClick(headList.getAdapter().getView(4, null, headList), 4, 4);
		shadowOf(add).receiveResult(pick, shadowOf(heads).getResultCode(), shadowOf(heads).getResultIntent());
		// The first save fails. The edit screen must stay open so save can be pressed again.
		server.failNext("MaillistAction_addMaillist.action", 500);
		add.findViewById(R.id.btn_edit_sure).performClick();
		dialogClosed();
		assertFalse(add.isFinishing());
		add.findViewById(R.id.btn_edit_sure).performClick();
		waitFor("the contact saved", add::isFinishing);
		Map<String, Object> saved = contact(sn, phone);
		assertEquals("奶奶", saved.get("name"));
		assertEquals("4", saved.get("iconpath"));
		// authority 1 comes from the selectPhoto choice in the type popup.
		assertEquals("1", saved.get("authority"));

		// Pausing and resuming reloads the list from the server, which is how a new contact
		// appears.
		screen.pause().resume();
		waitFor("the new contact listed", () -> contactRow(members, phone) != null);
		assertEquals("奶奶", text(contactRow(members, phone), R.id.member_name));
		contactRow(members, phone).findViewById(R.id.btn_bj).performClick();
		MemberInfoEditActivity edit = Robolectric.buildActivity(MemberInfoEditActivity.class,
				shadowOf(members).getNextStartedActivity()).setup().get();
		edit.findViewById(R.id.linear_nickname).performClick();
		type("外婆");
		// The rename's first update fails and, as with adding, the second press succeeds.
		server.failNext("MaillistAction_updateMaillist.action", 500);
		edit.findViewById(R.id.btn_edit_sure).performClick();
		dialogClosed();
		edit.findViewById(R.id.btn_edit_sure).performClick();
		waitFor("the contact renamed", edit::isFinishing);
		assertEquals("外婆", contact(sn, phone).get("name"));

		screen.pause().resume();
		waitFor("the renamed contact listed", () -> "外婆".equals(text(contactRow(members, phone), R.id.member_name)));
		server.failNext("MaillistAction_delMaillist.action", 500);
		for (int i = 0; i < 2; i++) { // the first try fails
			contactRow(members, phone).findViewById(R.id.rel_main).performClick();
			// Idles the main looper so the row's dialog is shown before it is looked up.
			shadowOf(Looper.getMainLooper()).idle();
			// The dialog's delete entry opens a confirm popup. Each pass needs the dialog and
			// popup again, because the failed try closes them.
			ShadowDialog.getLatestDialog().findViewById(R.id.popupwindows_detel).performClick();
			popup().findViewById(R.id.activity_pop_sure).performClick();
			dialogClosed();
		}
		// Waits on both the maillist table and the adapter, so the row has to leave the server and
		// the screen.
		waitFor("the contact deleted", () -> contact(sn, phone) == null && contactRow(members, phone) == null);
	}

	@Test
	public void onlyTheAdminManagesContactsAndHandsTheAdminRoleToAMember() {
		String admin = "13905101511", member = "13905101512", sn = "SHX2SET01511";
		newAdmin(admin, sn);
		newMember(member, sn);

		signIn(member, PASSWORD);
		FamilyMembersActivity asMember = Robolectric.buildActivity(FamilyMembersActivity.class).setup().get();
		waitFor("the contact list", () -> contactRow(asMember, admin) != null);
		// A member sees no add button, cannot edit the admin's row and may edit only their own.
		assertEquals(View.GONE, asMember.findViewById(R.id.image_more).getVisibility());
		assertEquals(View.GONE, contactRow(asMember, admin).findViewById(R.id.btn_bj).getVisibility());
		assertEquals(View.VISIBLE, contactRow(asMember, member).findViewById(R.id.btn_bj).getVisibility());
		contactRow(asMember, admin).findViewById(R.id.rel_main).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog tip = ShadowDialog.getLatestDialog();
		// For a member, the row dialog hides both delete and hand-over.
		assertEquals(View.GONE, tip.findViewById(R.id.popupwindows_detel).getVisibility());
		assertEquals(View.GONE, tip.findViewById(R.id.popupwindows_zr).getVisibility());
		tip.dismiss();

		signIn(admin, PASSWORD);
		FamilyMembersActivity asAdmin = Robolectric.buildActivity(FamilyMembersActivity.class).setup().get();
		waitFor("the contact list", () -> contactRow(asAdmin, member) != null);
		assertEquals(View.VISIBLE, asAdmin.findViewById(R.id.image_more).getVisibility());
		// The first turnToadmin fails, so the loop repeats the whole dialog-and-confirm path.
		server.failNext("UserAction_turnToadmin.action", 500);
		for (int i = 0; i < 2; i++) { // the first try fails
			contactRow(asAdmin, member).findViewById(R.id.rel_main).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			ShadowDialog.getLatestDialog().findViewById(R.id.popupwindows_zr).performClick();
			popup().findViewById(R.id.activity_pop_sure).performClick();
			dialogClosed();
		}
		// Once the role is handed on, the former admin's screen hides its add button.
		waitFor("the role handed on", () -> asAdmin.findViewById(R.id.image_more).getVisibility() == View.GONE);
		// The roles swap: the member's usertype becomes 1 and the former admin's becomes 2.
		assertEquals("1", follower(sn, member));
		assertEquals("2", follower(sn, admin));
	}

	@Test
	public void contactFormNeedsNameNumberAndTypeKeepsNamesShortAndRefusesADuplicateNumber() {
		String admin = "13905101521", sn = "SHX2SET01521";
		newAdmin(admin, sn);
		signIn(admin, PASSWORD);
		MemberInfoEditActivity add = Robolectric.buildActivity(MemberInfoEditActivity.class,
				new Intent().putExtra("iconpath", 0).putExtra("from", 1)).setup().get();
		View save = add.findViewById(R.id.btn_edit_sure);
		save.performClick();
		// The empty form still goes to the server and is refused there. Afterwards save stays
		// disabled until name, number and type are all set.
		waitFor("the server's refusal", () -> "名称和号码不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(save.isEnabled());

		add.findViewById(R.id.linear_nickname).performClick();
		type("老外公公");
		// 老外公公 has four characters, one over the limit, so it is refused. The edit popup stays up
		// and the next type call uses it.
		assertEquals("不能超过3个字", ShadowToast.getTextOfLatestToast());
		type("外公");
		add.findViewById(R.id.linear_phone).performClick();
		// The admin's own number is already a contact, so the server later refuses it as a
		// duplicate.
		type(admin);
		// Name and number alone are not enough; save stays disabled until a type is picked.
		assertFalse(save.isEnabled());
		add.findViewById(R.id.linear_type).performClick();
		popup().findViewById(R.id.takePhoto).performClick(); // 定位+打电话
		assertTrue(save.isEnabled());
		save.performClick();
		waitFor("the server's refusal", () -> "该号码已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
	}

	// ---- family numbers ----

	@Test
	public void familyNumbersAreAddedEditedAndDeleted() {
		String admin = "13905101601", sn = "SHX2SET01601";
		newAdmin(admin, sn);
		signIn(admin, PASSWORD);
		FamilyNumberActivity numbers = Robolectric.buildActivity(FamilyNumberActivity.class).setup().get();
		// With no numbers, the only sign that loading has finished is this toast.
		waitFor("the empty list", () -> "还没添加亲情号码！".equals(ShadowToast.getTextOfLatestToast()));

		numbers.findViewById(R.id.image_more).performClick();
		View add = popup();
		// With no relation in use, the add popup offers the first one, 爸爸.
		assertEquals("爸爸", text(add, R.id.relation_name));
		((EditText) add.findViewById(R.id.edit_number)).setText("13600001601");
		add.findViewById(R.id.btn_sure).performClick();
		waitFor("the number listed", () -> rows(numbers) == 1);
		// Stored as number_relation, where 爸爸 is relation 1.
		assertEquals("13600001601_1", settings(sn, "2").get(0).get("settingcontent"));
		assertEquals("爸爸", text(row(numbers, 0), R.id.member_name));

		// Tapping a row opens an action popup. Its takePhoto entry edits and its selectPhoto entry
		// deletes.
		list(numbers).performItemClick(row(numbers, 0), 0, 0);
		popup().findViewById(R.id.takePhoto).performClick(); // 编辑
		View edit = popup();
		assertEquals("13600001601", text(edit, R.id.edit_number));
		((EditText) edit.findViewById(R.id.edit_number)).setText("13600001602");
		edit.findViewById(R.id.relation_name).performClick();
		// relation_slect_wb picks 玩伴, relation 4, so the stored content becomes 13600001602_4.
		edit.findViewById(R.id.relation_slect_wb).performClick();
		edit.findViewById(R.id.btn_sure).performClick();
		waitFor("the number changed", () -> "玩伴".equals(text(row(numbers, 0), R.id.member_name)));
		assertEquals("13600001602_4", settings(sn, "2").get(0).get("settingcontent"));
		assertEquals("13600001602", text(row(numbers, 0), R.id.member_phone));

		list(numbers).performItemClick(row(numbers, 0), 0, 0);
		popup().findViewById(R.id.selectPhoto).performClick(); // 删除
		waitFor("the number deleted", () -> settings(sn, "2").isEmpty() && rows(numbers) == 0);
	}

	@Test
	public void addingANumberOffersTheFirstFreeRelationNeedsANumberAndStopsAtEight() {
		String admin = "13905101611", sn = "SHX2SET01611";
		newAdmin(admin, sn);
		// With relation 1 already taken, the add popup offers the next free one, 妈妈.
		saveSetting(sn, "2", "13600001611_1");
		signIn(admin, PASSWORD);
		FamilyNumberActivity numbers = Robolectric.buildActivity(FamilyNumberActivity.class).setup().get();
		waitFor("the list", () -> rows(numbers) == 1);
		numbers.findViewById(R.id.image_more).performClick();
		assertEquals("妈妈", text(popup(), R.id.relation_name));
		// An empty number is refused before anything is sent, so the table still holds one row.
		popup().findViewById(R.id.btn_sure).performClick();
		assertEquals("号码不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(1, settings(sn, "2").size());

		// i runs from 2 to 8, adding seven rows to the one already there for a total of eight.
		// Each number is the prefix plus i, with relation 3.
		for (int i = 2; i <= 8; i++) {
			saveSetting(sn, "2", "1360000161" + i + "_3");
		}
		FamilyNumberActivity full = Robolectric.buildActivity(FamilyNumberActivity.class).setup().get();
		waitFor("the full list", () -> rows(full) == 8);
		full.findViewById(R.id.image_more).performClick();
		// At eight rows the add button shows this toast and opens no popup.
		assertEquals("最多设置8个 亲情号码！", ShadowToast.getTextOfLatestToast());
	}

	// ---- do-not-disturb modes ----

	@Test
	public void doNotDisturbModesAreAddedSwitchedEditedAndDeleted() {
		String admin = "13905101701", sn = "SHX2SET01701";
		newAdmin(admin, sn);
		signIn(admin, PASSWORD);
		ContextualModelActivity modes = Robolectric.buildActivity(ContextualModelActivity.class).setup().get();
		modes.findViewById(R.id.image_more).performClick();
		// The edit screen is started for a result. The list saves the new mode only when that
		// result is delivered to it.
		Intent adding = shadowOf(modes).getNextStartedActivityForResult().intent;
		ContextualModelEditActivity add = Robolectric.buildActivity(ContextualModelEditActivity.class, adding).setup().get();
		// A new mode is named 上课(上午) by default. Its 11:30 end appears in the stored value below.
		assertEquals("上课(上午)", text(add.getWindow().getDecorView(), R.id.model_name));
		add.findViewById(R.id.linear_start_time).performClick();
		pickTime(8, 0);
		add.findViewById(R.id.linear_recycle).performClick();
		pickDays(R.id.rela_monday, R.id.rela_wednesday);
		add.findViewById(R.id.activity_alarm_ok).performClick();
		assertTrue(add.isFinishing());
		// The first save is made to fail with status 200 given. The second delivery of the same
		// result shows the mode was not stored the first time.
		server.failNext("SettingAction_saveSetting.action", 200);
		shadowOf(modes).receiveResult(adding, shadowOf(add).getResultCode(), null);
		dialogClosed();
		shadowOf(modes).receiveResult(adding, shadowOf(add).getResultCode(), null);
		waitFor("the mode listed", () -> rows(modes) == 1);
		// The value reads as start 0800, end 1130, then one digit pair per weekday 1 to 7, whose
		// second digit is 1 when that day is picked. Here 11 20 31 40 50 60 70 is Monday and
		// Wednesday, listed as 周一,周三.
		assertEquals("0800113011203140506070_上课(上午)", settings(sn, "1").get(0).get("settingcontent"));
		assertEquals("08:00~11:30", text(row(modes, 0), R.id.model_time));
		assertEquals("周一,周三", text(row(modes, 0), R.id.model_cycle));

		row(modes, 0).findViewById(R.id.img_model_orc).performClick();
		// Switching a mode off sets settinginvalid to 0 and leaves settingcontent as it was.
		waitFor("the mode switched off", () -> "0".equals(settings(sn, "1").get(0).get("settinginvalid")));

		row(modes, 0).findViewById(R.id.linear_top).performClick();
		ContextualModelEditActivity edit = Robolectric.buildActivity(ContextualModelEditActivity.class,
				shadowOf(modes).getNextStartedActivity()).setup().get();
		edit.findViewById(R.id.linear_end_time).performClick();
		pickTime(12, 0);
		// The update fails and its dialog closes. The broadcast below asks the list to try again.
		server.failNext("SettingAction_updateSetting.action", 500);
		edit.findViewById(R.id.activity_alarm_ok).performClick();
		dialogClosed();
		modes.sendBroadcast(new Intent(ContextualModelActivity.TAG_REFRESH).putExtra("model_type", 0)); // tried again
		// The new end time 1200 replaces 1130, and the day pairs stay as they were.
		waitFor("the mode changed", () -> "08:00~12:00".equals(text(row(modes, 0), R.id.model_time))
				&& "0800120011203140506070_上课(上午)".equals(settings(sn, "1").get(0).get("settingcontent")));

		row(modes, 0).findViewById(R.id.linear_top).performClick();
		ContextualModelEditActivity delete = Robolectric.buildActivity(ContextualModelEditActivity.class,
				shadowOf(modes).getNextStartedActivity()).setup().get();
		delete.findViewById(R.id.btn_delete).performClick();
		waitFor("the mode deleted", () -> settings(sn, "1").isEmpty() && rows(modes) == 0);
	}

	@Test
	public void sleepSpansMidnightInTwoPartsAndModesNeedDaysOrderAndNoOverlap() {
		String admin = "13905101711", sn = "SHX2SET01711";
		newAdmin(admin, sn);
		// The seeded morning mode runs 09:00 to 11:30. Its day pairs 11 21 31 41 51 60 70 mean
		// Monday to Friday.
		saveSetting(sn, "1", "0900113011213141516070_上课(上午)");
		signIn(admin, PASSWORD);
		ContextualModelActivity modes = Robolectric.buildActivity(ContextualModelActivity.class).setup().get();
		waitFor("the list", () -> rows(modes) == 1);

		modes.findViewById(R.id.image_more).performClick();
		Intent adding = shadowOf(modes).getNextStartedActivityForResult().intent;
		ContextualModelEditActivity add = Robolectric.buildActivity(ContextualModelEditActivity.class, adding).setup().get();
		add.findViewById(R.id.linear_start_time).performClick(); // 上课(下午) from 11:00 overlaps the morning
		pickTime(11, 0);
		add.findViewById(R.id.activity_alarm_ok).performClick();
		// Overlap is reported first, and the message quotes the conflicting span 09:00~11:30.
		assertTrue(text(popup(), R.id.txt_content).endsWith("09:00~11:30冲突，请修改！"));
		add.findViewById(R.id.linear_end_time).performClick();
		// An end of 10:00 is before the 11:00 start, so the order check fails next.
		pickTime(10, 0);
		add.findViewById(R.id.activity_alarm_ok).performClick();
		assertEquals("结束时间不能在开始时间之前，请修改!", text(popup(), R.id.txt_content));
		add.findViewById(R.id.linear_recycle).performClick();
		// With no day picked, the cycle check fails last.
		pickDays();
		add.findViewById(R.id.activity_alarm_ok).performClick();
		assertEquals("请选择周期！", text(popup(), R.id.txt_content));

		add.findViewById(R.id.linear_name).performClick();
		((ViewGroup) popup().findViewById(R.id.tracks)).getChildAt(2).performClick(); // 睡眠
		// Picking 睡眠 replaces the times and days: the stored mode below runs 21:00 to 07:00 every
		// day, not the times and days picked above.
		add.findViewById(R.id.activity_alarm_ok).performClick();
		shadowOf(modes).receiveResult(adding, shadowOf(add).getResultCode(), null);
		waitFor("the sleep mode listed", () -> rows(modes) == 2);
		// A span past midnight is stored as two comma-separated parts, 2100 to 2359 and 0000 to
		// 0700. Both parts have all seven days on (11 to 71), and the list shows it as
		// 21:00~次日07:00, 每天.
		assertEquals("2100235911213141516171,0000070011213141516171_睡眠", settings(sn, "1").get(1).get("settingcontent"));
		assertEquals("21:00~次日07:00", text(row(modes, 1), R.id.model_time));
		assertEquals("每天", text(row(modes, 1), R.id.model_cycle));

		modes.findViewById(R.id.image_more).performClick();
		ContextualModelEditActivity second = Robolectric.buildActivity(ContextualModelEditActivity.class,
				shadowOf(modes).getNextStartedActivityForResult().intent).setup().get();
		second.findViewById(R.id.linear_name).performClick();
		((ViewGroup) popup().findViewById(R.id.tracks)).getChildAt(2).performClick();
		second.findViewById(R.id.activity_alarm_ok).performClick();
		// A second sleep mode is refused and its screen stays open.
		assertEquals("已设置了睡眠模式!", text(popup(), R.id.txt_content));
		assertFalse(second.isFinishing());

		modes.findViewById(R.id.image_more).performClick(); // 22:00~23:00 falls within the sleep from 21:00 to 07:00
		ContextualModelEditActivity third = Robolectric.buildActivity(ContextualModelEditActivity.class,
				shadowOf(modes).getNextStartedActivityForResult().intent).setup().get();
		third.findViewById(R.id.linear_start_time).performClick();
		pickTime(22, 0);
		third.findViewById(R.id.linear_end_time).performClick();
		pickTime(23, 0);
		third.findViewById(R.id.activity_alarm_ok).performClick();
		assertFalse(third.isFinishing());
		// The conflict message shows the sleep span as one range, 21:00~07:00, and not as its two
		// stored parts.
		assertTrue(text(popup(), R.id.txt_content).endsWith("21:00~07:00冲突，请修改！"));
	}

	// ---- alarms ----

	@Test
	public void alarmsAreAddedSwitchedEditedAndDeleted() {
		String admin = "13905101801", sn = "SHX2SET01801";
		newAdmin(admin, sn);
		signIn(admin, PASSWORD);
		AlarmManagerctivity alarms = Robolectric.buildActivity(AlarmManagerctivity.class).setup().get();
		waitFor("the empty list", () -> "还没设置闹钟".equals(ShadowToast.getTextOfLatestToast()));
		alarms.findViewById(R.id.image_more).performClick();
		Intent adding = shadowOf(alarms).getNextStartedActivityForResult().intent;
		AlarmEditActivity add = Robolectric.buildActivity(AlarmEditActivity.class, adding).setup().get();
		((PickerView) add.findViewById(R.id.hours_pickerView)).setSelected(6);
		((PickerView) add.findViewById(R.id.minutes_pickerView)).setSelected(45);
		add.findViewById(R.id.linear_tag).performClick();
		type("起床");
		add.findViewById(R.id.linear_recycle).performClick();
		popup().findViewById(R.id.rela_everyday).performClick();
		add.findViewById(R.id.activity_alarm_ok).performClick();
		// The first save fails with 500, so the result is delivered a second time to retry.
		server.failNext("SettingAction_saveSetting.action", 500);
		shadowOf(alarms).receiveResult(adding, shadowOf(add).getResultCode(), null);
		dialogClosed();
		shadowOf(alarms).receiveResult(adding, shadowOf(add).getResultCode(), null);
		waitFor("the alarm listed", () -> rows(alarms) == 1);
		// The value is 0645, then seven day pairs all ending in 1 for 每天, then the tag after the
		// underscore.
		assertEquals("064511213141516171_起床", settings(sn, "3").get(0).get("settingcontent"));
		View row = row(alarms, 0);
		assertEquals("起床", text(row, R.id.model_tag));
		assertEquals("06:45", text(row, R.id.model_time));
		assertEquals("每天", text(row, R.id.model_cycle));

		row.findViewById(R.id.img_model_orc).performClick();
		// As with modes, switching off sets settinginvalid to 0.
		waitFor("the alarm switched off", () -> "0".equals(settings(sn, "3").get(0).get("settinginvalid")));

		row(alarms, 0).findViewById(R.id.linear_top).performClick();
		AlarmEditActivity edit = Robolectric.buildActivity(AlarmEditActivity.class,
				shadowOf(alarms).getNextStartedActivity()).setup().get();
		((PickerView) edit.findViewById(R.id.hours_pickerView)).setSelected(7);
		// Given status 200 again, the first update does not store the new hour. The refresh
		// broadcast below retries it.
		server.failNext("SettingAction_updateSetting.action", 200);
		edit.findViewById(R.id.activity_alarm_ok).performClick();
		dialogClosed();
		alarms.sendBroadcast(new Intent(AlarmManagerctivity.TAG_REFRESH).putExtra("model_type", 0)); // tried again
		// the list shows the change before the server has stored it
		waitFor("the alarm changed", () -> rows(alarms) == 1 && "07:45".equals(text(row(alarms, 0), R.id.model_time))
				&& "074511213141516171_起床".equals(settings(sn, "3").get(0).get("settingcontent")));

		row(alarms, 0).findViewById(R.id.linear_top).performClick();
		AlarmEditActivity delete = Robolectric.buildActivity(AlarmEditActivity.class,
				shadowOf(alarms).getNextStartedActivity()).setup().get();
		delete.findViewById(R.id.btn_delete).performClick();
		waitFor("the alarm deleted", () -> settings(sn, "3").isEmpty() && rows(alarms) == 0);
	}

	@Test
	public void anAlarmNeedsADayShowsItsOwnDaysAndThreeAreTheMost() {
		String admin = "13905101811", sn = "SHX2SET01811";
		newAdmin(admin, sn);
		// Two seeded alarms plus the one added below make three, the most allowed.
		saveSetting(sn, "3", "063011213141516070_上学");
		saveSetting(sn, "3", "210011213141516171_睡觉");
		signIn(admin, PASSWORD);
		AlarmManagerctivity alarms = Robolectric.buildActivity(AlarmManagerctivity.class).setup().get();
		waitFor("the list", () -> rows(alarms) == 2);
		alarms.findViewById(R.id.image_more).performClick();
		Intent adding = shadowOf(alarms).getNextStartedActivityForResult().intent;
		AlarmEditActivity add = Robolectric.buildActivity(AlarmEditActivity.class, adding).setup().get();
		add.findViewById(R.id.linear_recycle).performClick();
		pickDays();
		add.findViewById(R.id.activity_alarm_ok).performClick();
		// An empty day choice is refused, and the edit screen stays open.
		assertEquals("请选择周期！", text(popup(), R.id.txt_content));
		assertFalse(add.isFinishing());

		add.findViewById(R.id.linear_recycle).performClick();
		pickDays(R.id.rela_tuesday, R.id.rela_thursday);
		add.findViewById(R.id.activity_alarm_ok).performClick();
		shadowOf(alarms).receiveResult(adding, shadowOf(add).getResultCode(), null);
		waitFor("the third alarm listed", () -> rows(alarms) == 3);
		// The third alarm's day pairs 10 21 30 41 50 60 70 mean Tuesday and Thursday only.
		assertTrue(((String) settings(sn, "3").get(2).get("settingcontent")).endsWith("10213041506070_闹钟"));
		assertEquals("周二,周四", text(row(alarms, 2), R.id.model_cycle));
		// With three alarms listed, the add button is hidden.
		assertEquals(View.GONE, alarms.findViewById(R.id.image_more).getVisibility());
	}

	@Test
	public void anAlarmWithAnEmptyNameIsListedAndAMalformedOneSkipped() {
		String admin = "13905101831", sn = "SHX2SET01831";
		newAdmin(admin, sn);
		// An empty tag after the underscore is still listed.
		saveSetting(sn, "3", "064511213141516171_");
		// This value has no day pairs, so the list skips it and shows a single row.
		saveSetting(sn, "3", "0645_短");
		signIn(admin, PASSWORD);
		AlarmManagerctivity alarms = Robolectric.buildActivity(AlarmManagerctivity.class).setup().get();
		waitFor("the list", () -> rows(alarms) == 1);
		assertEquals("", text(row(alarms, 0), R.id.model_tag));
		assertEquals("06:45", text(row(alarms, 0), R.id.model_time));
	}

	// ---- the watch's settings are the administrator's ----

	@Test
	public void aMemberSeesTheWatchSettingsButCannotChangeThem() {
		String admin = "13905101821", member = "13905101822", sn = "SHX2SET01821";
		newAdmin(admin, sn);
		newMember(member, sn);
		saveSetting(sn, "2", "13600001821_1");
		saveSetting(sn, "1", "0900113011213141516070_上课(上午)");
		saveSetting(sn, "3", "063011213141516070_上学");
		signIn(member, PASSWORD);

		FamilyNumberActivity numbers = Robolectric.buildActivity(FamilyNumberActivity.class).setup().get();
		ContextualModelActivity modes = Robolectric.buildActivity(ContextualModelActivity.class).setup().get();
		AlarmManagerctivity alarms = Robolectric.buildActivity(AlarmManagerctivity.class).setup().get();
		// All three screens load at once, so one wait covers all of them.
		waitFor("the three lists", () -> rows(numbers) == 1 && rows(modes) == 1 && rows(alarms) == 1);
		for (Activity screen : new Activity[] { numbers, modes, alarms }) {
			assertEquals(View.GONE, screen.findViewById(R.id.image_more).getVisibility());
		}
		// The latest popup before the tap. If it is the same one afterwards, tapping a number as a
		// member opened nothing.
		PopupWindow before = latestPopup();
		list(numbers).performItemClick(row(numbers, 0), 0, 0);
		assertEquals(before, latestPopup());

		// Counted before the member's taps. The mode switch, the alarm switch and the alarm row
		// must all be refused without a request.
		int switches = server.recorded("SettingAction_updateSettingInvalid.action").size();
		row(modes, 0).findViewById(R.id.img_model_orc).performClick();
		row(alarms, 0).findViewById(R.id.img_model_orc).performClick();
		row(alarms, 0).findViewById(R.id.linear_top).performClick();
		// The last tap, on the alarm row, ends with the manager_tip toast.
		assertEquals(modes.getString(R.string.manager_tip), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(alarms).getNextStartedActivity());
		// Runs pending main-looper work, so any switch request would already be recorded when the
		// count is compared.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(switches, server.recorded("SettingAction_updateSettingInvalid.action").size());
	}
}
