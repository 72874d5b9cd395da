/*
 * Robolectric tests for the watch screens: adding and binding a watch through the scanner, the
 * watch-details form, the invite code and its SMS, the child's details and rulers, a follower's
 * unfollow, and the parent's own profile. Each test makes its accounts and watches on the static
 * test server from AppTestBase, signs in, and builds the screens with Robolectric. It then checks
 * both what the screens show and what the server's tables hold afterwards. A screen started by
 * another is taken with getNextStartedActivity or waitForStarted, and results are fed back with
 * receiveResult, so the order of clicks matters. The helpers below are shared by several tests.
 */
package com.dorvivex.safehero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dorvivex.safehero.AppTestBase;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.activity2.MainActivity;
import com.dorvivex.safehero.fragment2.MapFragment2;
import com.dorvivex.safehero.view.BabyWeightRule;
import com.dorvivex.safehero.view.HeightRule;
import com.seltador.etshx2.R;
import com.zbar.client.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/** Add a watch, invite a family member, the child's and watch's details, the parent's profile. */
public class WatchTest extends AppTestBase {

	/** A new account of its own (made as the registration screen would), with a new watch if sn is given. */
	private static String newAccount(String phone, String sn) throws Exception {
		// The one-argument newAccount is inherited. This overload reads the created user's id back
		// from the server so that a watch can be linked to it and the id can be returned.
		newAccount(phone);
		String userid = (String) server.user(phone).get("userid");
		// Without an SN the account follows no watch. With one, the SN is first registered as a
		// device on the server, then addWatch links it to this user.
		if (sn != null) {
			server.addDevice(sn);
			// The watch number 13911112222, the nickname 小明, the sex 男 and the relationship 妈妈
			// given here are what the child-details test later expects to see or change.
			call("UserAction_addWatch.action", "sn", sn, "userid", userid, "watchnumber", "13911112222", "badynick", "小明",
					"badysex", "男", "relationship", "妈妈");
		}
		return userid;
	}

	/** The content of the latest popup window while it shows, else null. */
	private static View shownPopup() {
		// latestPopup may return null, and a dismissed popup counts as none. This lets callers
		// assert that nothing is showing.
		PopupWindow popup = latestPopup();
		return popup == null || !popup.isShowing() ? null : popup.getContentView();
	}

	/** Taps the head image, picks a picture from the album, and the crop writes it where the screen asked (or writes nothing). */
	private static void chooseHeadPicture(Activity screen, boolean written) throws Exception {
		// The steps follow the screen's own order: the head tap opens a popup, selectPhoto starts
		// the album pick, the pick's result starts the crop, and the crop's result makes the
		// screen read the EXTRA_OUTPUT file.
		screen.findViewById(R.id.img_head).performClick();
		popup().findViewById(R.id.selectPhoto).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(screen).getNextStartedActivity();
		// The output path is whatever the screen put into EXTRA_OUTPUT. Its directory is created
		// and any earlier file deleted, so in the not-written case the file is really absent.
		File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		out.getParentFile().mkdirs();
		out.delete();
		if (written) {
			try (FileOutputStream o = new FileOutputStream(out)) {
				// A blank 200x200 PNG is enough for the screen to decode and upload.
				Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
			}
		}
		ShadowBitmapFactory.setAllowInvalidImageData(written); // a missing picture decodes to null, as on a device
		// The result only carries a dummy data extra; the picture itself comes from the file.
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", "cropped"));
		// Reset to true so that other decoding later in the same test still yields a bitmap from
		// any data.
		ShadowBitmapFactory.setAllowInvalidImageData(true);
	}

	@Test
	public void aFreshWatchIsScannedBoundAndDescribedAndTheMainScreenShowsIt() throws Exception {
		// The SN exists on the server but no account has bound it yet, so the new account starts
		// with no watch.
		String sn = "SHX2WJ0600001", phone = "15506060001";
		server.addDevice(sn);
		newAccount(phone, null);
		signIn(phone, DEMO_PASSWORD);
		AddWatchActivity add = Robolectric.buildActivity(AddWatchActivity.class,
				new Intent().putExtra("tag", "from_main")).setup().get();
		// btn_has_open starts the scanner, and the scanner starts BindDeviceActivity. Each screen
		// is built from the intent the previous one started.
		add.findViewById(R.id.btn_has_open).performClick();
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class,
				shadowOf(add).getNextStartedActivity()).setup().get();
		BindDeviceActivity bind = Robolectric.buildActivity(BindDeviceActivity.class,
				shadowOf(scanner).getNextStartedActivity()).setup().get();
		// The scan on the bind screen starts a second CaptureActivity. It is built with the SN in
		// its code extra, and its result code and intent are handed back to the bind screen, which
		// fills bind_sn from them.
		bind.findViewById(R.id.txt_scan_qr).performClick();
		Intent scan = shadowOf(bind).getNextStartedActivity();
		CaptureActivity scanned = Robolectric.buildActivity(CaptureActivity.class,
				new Intent(scan).putExtra("code", sn)).setup().get();
		shadowOf(bind).receiveResult(scan, shadowOf(scanned).getResultCode(), shadowOf(scanned).getResultIntent());
		assertEquals(sn, text(bind, R.id.bind_sn));
		// Binding talks to the server. For that reason the next screen is awaited with
		// waitForStarted rather than read at once.
		bind.findViewById(R.id.btn_bind_sn).performClick();

		EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class, waitForStarted(bind)).setup().get();
		((EditText) edit.findViewById(R.id.nicName)).setText("小雨");
		((EditText) edit.findViewById(R.id.textMobile)).setText("13922223333");
		edit.findViewById(R.id.linear_sex_girl).performClick();
		// The relationship is chosen from a popup. rela_mam gives 妈妈, which is checked in the
		// follows table at the end.
		edit.findViewById(R.id.babyrealtion).performClick();
		popup().findViewById(R.id.rela_mam).performClick();
		edit.findViewById(R.id.userinfosubmit).performClick();

		// After submit the main screen is built from the edit screen's started intent. Its title
		// must show the nickname typed on the form.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, waitForStarted(edit)).setup().get();
		assertEquals("小雨", text(main, R.id.view_top_text_name));
		// The server's watch row holds the new number and the sex 女 from linear_sex_girl. The
		// relationship sits in the follows row whose watchid matches this watch.
		Map<String, Object> watch = server.watch(sn);
		assertEquals("13922223333", watch.get("watchphonenumber"));
		assertEquals("女", watch.get("badysex"));
		assertEquals("妈妈", server.table("follows").stream().filter(f -> watch.get("watchid").equals(f.get("watchid")))
				.findFirst().get().get("relationship"));
	}

	@Test
	public void bindingRefusesAnEmptyOrUnknownSnAndShowsTheTipForAnActivatedWatch() throws Exception {
		newAccount("15506060002", null);
		signIn("15506060002", DEMO_PASSWORD);
		BindDeviceActivity bind = Robolectric.buildActivity(BindDeviceActivity.class).setup().get();
		// With the SN box empty the refusal is a toast shown at once. The unknown SN below needs
		// the server's answer, hence the waitFor.
		bind.findViewById(R.id.btn_bind_sn).performClick();
		assertEquals("未扫描获取到二维码", ShadowToast.getTextOfLatestToast());
		((EditText) bind.findViewById(R.id.bind_sn)).setText("SHX2NOSUCHSN");
		bind.findViewById(R.id.btn_bind_sn).performClick();
		waitFor("the refusal", () -> "设备号不存在".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) bind.findViewById(R.id.bind_sn)).setText(DEMO_SN);
		bind.findViewById(R.id.btn_bind_sn).performClick();
		waitFor("the bind tip", () -> shownPopup() != null);
		assertEquals(bind.getString(R.string.bind_tip), text(popup(), R.id.txt_content));
		assertNull(shadowOf(bind).getNextStartedActivity());
	}

	@Test
	public void theWatchFormWantsANameAnElevenDigitNumberAndARelationship() {
		// The form is checked field by field in this order: nickname, watch number present, number
		// correct, relationship. Each submit reports only the first gap.
		EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class,
				new Intent().putExtra("bind_sn", "SHX2WJ0600009")).setup().get();
		edit.findViewById(R.id.userinfosubmit).performClick();
		assertEquals("宝贝昵称不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.nicName)).setText("小雨");
		edit.findViewById(R.id.userinfosubmit).performClick();
		assertEquals("手表号码不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.textMobile)).setText("1392222333");
		edit.findViewById(R.id.userinfosubmit).performClick();
		assertEquals("请输入正确的手表号码", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.textMobile)).setText("13922223333");
		edit.findViewById(R.id.userinfosubmit).performClick();
		assertEquals("宝贝关系不能为空", ShadowToast.getTextOfLatestToast());
		// No addWatch request with this SN was recorded, so none of the refused submits reached
		// the server.
		assertTrue(server.recorded("UserAction_addWatch.action").stream().noneMatch(r -> "SHX2WJ0600009".equals(r.get("sn"))));
	}

	@Test
	public void inviteShowsTheServersCodeAndPutsItIntoAnSms() {
		signIn(DEMO_PHONE, DEMO_PASSWORD);
		InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
		// The code comes from the server, so the label is awaited before it is compared.
		waitFor("the invite code", () -> text(invite, R.id.invite_code).startsWith("邀请码："));
		String watchid = (String) server.watch(DEMO_SN).get("watchid");
		// reduce((a, b) -> b) keeps the last icodes row for this watch in the table's order. That
		// is the code the screen is expected to show.
		Object code = server.table("icodes").stream().filter(c -> watchid.equals(c.get("watchid")))
				.reduce((a, b) -> b).get().get("icode");
		assertEquals("邀请码：" + code, text(invite, R.id.invite_code));
		invite.findViewById(R.id.btn_sendmsg).performClick();
		// Sending starts a VIEW intent of the mms-sms type, with the code in sms_body after the
		// prefix 守护星邀请码：.
		Intent sms = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("守护星邀请码：" + code, sms.getStringExtra("sms_body"));
	}

	@Test
	public void theChildsDetailsAreShownAndTheirChangesSaved() throws Exception {
		String sn = "SHX2WJ0900001";
		newAccount("15506090001", sn);
		signIn("15506090001", DEMO_PASSWORD);
		// This account made the watch, so it is the admin.
		ChildInfoActivity child = Robolectric.buildActivity(ChildInfoActivity.class).setup().get();
		// Details load from the server. The nickname is awaited before the other fields are read.
		waitFor("the child's details", () -> "小明".equals(text(child, R.id.setting_nickname)));
		assertEquals("13911112222", text(child, R.id.setting_watch));
		assertEquals("妈妈", text(child, R.id.setting_relation));
		assertEquals(View.GONE, child.findViewById(R.id.btn_cancel).getVisibility()); // the admin cannot unfollow

		// Each edit goes through a popup with edit_content and btn_sure, then the stored value is
		// awaited on the server.
		child.findViewById(R.id.linear_nickname).performClick();
		((EditText) popup().findViewById(R.id.edit_content)).setText("小亮");
		popup().findViewById(R.id.btn_sure).performClick();
		waitFor("the new nickname stored", () -> "小亮".equals(server.watch(sn).get("badynick")));

		child.findViewById(R.id.linear_relation).performClick();
		// The rela_qq choice is followed by a text box in the popup. The typed relation 干爹 is
		// stored in follows and shown on the screen.
		popup().findViewById(R.id.rela_qq).performClick();
		((EditText) popup().findViewById(R.id.edit_content)).setText("干爹");
		popup().findViewById(R.id.btn_sure).performClick();
		waitFor("the custom relation stored", () -> server.table("follows").stream().anyMatch(f -> "干爹".equals(f.get("relationship"))));
		assertEquals("干爹", text(child, R.id.setting_relation));
		// The nickname is checked again to show that the relation change left it as it was.
		assertEquals("小亮", server.watch(sn).get("badynick"));

		// Height opens UpdateBabyInfoActivity with the rulers. Its result is handed back to the
		// child screen, which saves sex, height and weight together.
		child.findViewById(R.id.linear_height).performClick();
		Intent rulers = shadowOf(child).getNextStartedActivity();
		UpdateBabyInfoActivity baby = Robolectric.buildActivity(UpdateBabyInfoActivity.class, rulers).setup().get();
		// gender_btn switches the sex; from the 男 given at account creation it becomes 女, as
		// checked below.
		baby.findViewById(R.id.gender_btn).performClick();
		((HeightRule) baby.findViewById(R.id.height_rule)).setHeightValue(132);
		((BabyWeightRule) baby.findViewById(R.id.weight_rule)).setWeightValue(28.5f);
		baby.findViewById(R.id.activity_alarm_ok).performClick();
		shadowOf(child).receiveResult(rulers, shadowOf(baby).getResultCode(), shadowOf(baby).getResultIntent());
		// Weight is awaited, then sex and height are read. The height shows with the unit 厘米, e.g.
		// 132 gives "132 厘米".
		waitFor("sex, height and weight stored", () -> "28.5".equals(server.watch(sn).get("badyweight")));
		assertEquals("女", server.watch(sn).get("badysex"));
		assertEquals("132", server.watch(sn).get("badyheight"));
		assertEquals("132 厘米", text(child, R.id.setting_high));

		chooseHeadPicture(child, false); // a crop that wrote no picture changes nothing
		chooseHeadPicture(child, true);
		// The upload replaces the empty icon value with a path that server.file can resolve.
		waitFor("the head image stored", () -> !"".equals(server.watch(sn).get("badyicon")));
		assertNotNull(server.file((String) server.watch(sn).get("badyicon")));

		// The QR item opens a dialog whose qr_img must hold a drawable.
		child.findViewById(R.id.linear_qr).performClick();
		assertNotNull(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.qr_img)).getDrawable());
	}

	/** Hands one touch event at (x, y) and time t (ms) of a gesture begun at 0 to the view. */
	private static void touch(View v, int action, long t, float x, float y) {
		// MotionEvent.obtain takes downTime 0, eventTime t, action, x, y and meta state 0. Each
		// call therefore belongs to a gesture begun at time 0.
		v.dispatchTouchEvent(MotionEvent.obtain(0, t, action, x, y, 0));
	}

	@Test
	public void theRulersFollowUpwardDragsAndFlingsAndDrawAfterBeingAttachedAgain() throws Exception {
		UpdateBabyInfoActivity baby = Robolectric.buildActivity(UpdateBabyInfoActivity.class, new Intent()
				.putExtra("gender", "男").putExtra("height", "132").putExtra("weight", "90")).setup().get();
		// Idling the main looper runs posted work, such as layout, before the ruler's width and
		// fields are read.
		shadowOf(Looper.getMainLooper()).idle();
		HeightRule height = baby.findViewById(R.id.height_rule);
		// ruleTop and ruleWindowHeight are private and are read by reflection to find the ruler's
		// band. x is the right edge, and low lies half a pixel above the band's bottom. For
		// example, ruleTop 20 and a band of 300 give low 319.5.
		Field top = HeightRule.class.getDeclaredField("ruleTop"), band = HeightRule.class.getDeclaredField("ruleWindowHeight");
		top.setAccessible(true);
		band.setAccessible(true);
		float x = height.getWidth() - 1, low = top.getInt(height) + band.getInt(height) - 0.5f;
		touch(height, MotionEvent.ACTION_DOWN, 0, x, low);
		// A 1.5 px move over a second is slow enough that the ruler does not fling. By the assert,
		// it moves the value from 132 down to 131.
		touch(height, MotionEvent.ACTION_MOVE, 1000, x, low - 1.5f); // slowly up
		touch(height, MotionEvent.ACTION_UP, 2000, x, low - 1.5f);
		assertEquals(131, (int) height.getHeightValue());
		touch(height, MotionEvent.ACTION_DOWN, 0, x, low);
		touch(height, MotionEvent.ACTION_MOVE, 300, x, low - 0.5f);
		// The move goes from just above the band's bottom to just below its top in 10 ms, a fast
		// flick.
		touch(height, MotionEvent.ACTION_MOVE, 310, x, top.getInt(height) + 0.5f); // a quick flick up
		touch(height, MotionEvent.ACTION_UP, 320, x, top.getInt(height) + 0.5f);
		// Two seconds are let pass so the fling settles before computeScroll; by then the value
		// must be below 125.
		later(2000);
		height.computeScroll();
		assertTrue("flung to " + height.getHeightValue(), height.getHeightValue() < 125);

		BabyWeightRule weight = baby.findViewById(R.id.weight_rule);
		// Removing the weight ruler and adding it back with its own layout params detaches and
		// attaches it again. This is the case its drawing must survive.
		ViewGroup box = (ViewGroup) weight.getParent();
		ViewGroup.LayoutParams params = weight.getLayoutParams();
		box.removeView(weight);
		box.addView(weight, params);
		String[] label = new String[1];
		// A Canvas subclass keeps the last drawText text, so the label can be compared without
		// reading pixels.
		weight.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				label[0] = text;
			}
		});
		assertEquals(weight.getWeightValue() + "Kg", label[0]);
	}

	@Test
	public void aFollowerMayUnfollowButNotEditTheChild() throws Exception {
		String sn = "SHX2WJ0900002";
		newAccount("15506090002", sn);
		String follower = newAccount("15506090003", null);
		// The second account follows the first account's watch through bindUserWatch, so it is not
		// the admin.
		call("UserAction_bindUserWatch.action", "userid", follower, "watchid", (String) server.watch(sn).get("watchid"));
		signIn("15506090003", DEMO_PASSWORD);
		ChildInfoActivity child = Robolectric.buildActivity(ChildInfoActivity.class).setup().get();
		// A follower's nickname tap opens no popup.
		child.findViewById(R.id.linear_nickname).performClick();
		assertNull(shownPopup());
		MapFragment2.operation = MapFragment2.Operation.LOCATION; // the map is still locating the watch
		// While operation is not FINISH, unfollowing is refused with a toast containing 正在处理其它操作,
		// and no confirm popup appears.
		child.findViewById(R.id.btn_cancel).performClick();
		assertNull(shownPopup());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("正在处理其它操作"));
		MapFragment2.operation = MapFragment2.Operation.FINISH;
		// The first removeCommUser call fails with 500. After the confirm and the closed dialog,
		// the follow row must still exist.
		server.failNext("UserAction_removeCommUser.action", 500);
		child.findViewById(R.id.btn_cancel).performClick();
		popup().findViewById(R.id.activity_pop_sure).performClick();
		dialogClosed();
		assertTrue(server.table("follows").stream().anyMatch(f -> follower.equals(f.get("userid"))));
		// The second try succeeds. The row is gone, and the screen goes on to SysSettingActivity.
		child.findViewById(R.id.btn_cancel).performClick();
		popup().findViewById(R.id.activity_pop_sure).performClick();
		waitFor("the unfollow", () -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.table("follows").stream().noneMatch(f -> follower.equals(f.get("userid"))));
		assertEquals(SysSettingActivity.class.getName(), shadowOf(child).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theParentChangesNicknameAndHeadImage() throws Exception {
		String phone = "15506100001";
		newAccount(phone, null);
		signIn(phone, DEMO_PASSWORD);
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		// A new account's nickname shows as its phone number until it is changed.
		assertEquals(phone, text(info, R.id.setting_nickname));
		info.findViewById(R.id.linear_nickname).performClick();
		((EditText) popup().findViewById(R.id.edit_content)).setText("雨爸");
		popup().findViewById(R.id.btn_sure).performClick();
		waitFor("the nickname stored", () -> "雨爸".equals(server.user(phone).get("nickname")));
		assertEquals("雨爸", text(info, R.id.setting_nickname));

		chooseHeadPicture(info, false); // a crop that wrote no picture changes nothing
		chooseHeadPicture(info, true);
		// The saved head image is awaited by its toast. The server's iconurl must then resolve to
		// a file, and the signed-in user must carry the same head url.
		waitFor("the head image saved", () -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
		String icon = (String) server.user(phone).get("iconurl");
		assertNotNull(server.file(icon));
		assertEquals(icon, SafeHeroApplication.getInstance().getLoginUser().getHeadUrl());
	}
}
