/*
 * Feeds JPush broadcasts to the app under Robolectric and checks where each push ends up. The
 * outcomes checked are a notification, a broadcast relayed to the screen on top, a stored message,
 * a started activity or a change on the main screen. The test server produces the payloads, read
 * back with latestPushTo, and deliver broadcasts them in the app's category and idles the main
 * looper. appState fakes the running process and top task, so the receiver sees the app in the
 * background or in front. The last test runs the tag-and-alias service and reads JPushInterface's
 * alias and tags by reflection.
 */
package com.dorvivex.safehero.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorvivex.safehero.AppTestBase;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.activity.InviteActivity;
import com.dorvivex.safehero.activity.ReceiverOfGrowthInteractionDetailActivity;
import com.dorvivex.safehero.activity.SafeKFActivity;
import com.dorvivex.safehero.activity2.MainActivity;
import com.dorvivex.safehero.data.Message;
import com.dorvivex.safehero.data.dao.MessageDao;
import com.dorvivex.safehero.fragment2.MessageFragment2;
import com.dorvivex.safehero.service.ShxUpdateJPushTagAndAliasIntentService;
import com.seltador.etshx2.Manifest;
import com.seltador.etshx2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/** Push messages, as JPush hands them to the app. */
public class PushTest extends AppTestBase {

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Newest payload the server pushed to a phone number or watch serial; the list must not be
	 * empty.
	 */
	private static String latestPushTo(String target) {
		List<String> pushes = server.pushesTo(target);
		return pushes.get(pushes.size() - 1);
	}

	/** JPush delivers a custom message (MESSAGE_RECEIVED) or reports an opened notification. */
	private static void deliver(String action, String payload) {
		// setPackage limits the broadcast to this app's receivers.
		app().sendBroadcast(new Intent(action).addCategory("com.seltador.etshx2").setPackage(app().getPackageName())
				.putExtra(JPushInterface.EXTRA_EXTRA, payload));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app runs in the background (no foreground process) or in front with the given screen on top. */
	private static void appState(Class<?> top) {
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		// In the background the process list is empty. In front there is one foreground process
		// for the package, and the task's top is the given screen.
		shadowOf(am).setProcesses(top == null ? Collections.<ActivityManager.RunningAppProcessInfo>emptyList()
				: Collections.singletonList(process));
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = top == null ? null : new ComponentName(app(), top);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	private static Notification notification() {
		// Reads the notification posted under id 11. Each new post under that id replaces the
		// last, so this is always the latest one.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(11);
	}

	private static Intent target(Notification n) {
		// The intent saved in the notification's pending intent, that is, the screen a tap would
		// open.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	/** The stored message of a watch whose text or voice link is the given one. */
	private static Message stored(String sn, String textOrVoice) {
		// Scans one page of the watch's stored messages, starting from a default Page. Matching
		// text or remote URL covers both text and voice messages, and null means no match.
		for (Message m : new MessageDao(app()).getMessagesFromOffset(sn, new MessageFragment2.Page())) {
			if (textOrVoice.equals(m.getMsg()) || textOrVoice.equals(m.getRemoteUrl())) {
				return m;
			}
		}
		return null;
	}

	@Test
	public void eachPushTypeLeadsWhereTheReceiverSendsIt() {
		signIn(DEMO_PHONE, DEMO_PASSWORD);
		// With the app in the background, pushes are expected to become notifications.
		appState(null);

		server.replySupport(DEMO_PHONE, "您好，您反馈的问题已处理");
		deliver(JPushInterface.ACTION_MESSAGE_RECEIVED, latestPushTo(DEMO_PHONE));
		assertEquals("客服回复您的反馈", shadowOf(notification()).getContentTitle());
		assertEquals("您好，您反馈的问题已处理", shadowOf(notification()).getContentText());
		assertEquals(SafeKFActivity.class.getName(), target(notification()).getComponent().getClassName());

		server.watchSendsText(DEMO_SN, "我放学了");
		deliver(JPushInterface.ACTION_MESSAGE_RECEIVED, latestPushTo(DEMO_SN));
		assertEquals("小宝:发来了一条消息", shadowOf(notification()).getContentText());
		assertEquals(MainActivity.class.getName(), target(notification()).getComponent().getClassName());
		assertEquals("tag_notify", target(notification()).getStringExtra("tag"));
		// Stored text from the watch has direct 2, while the voice message below is stored with
		// direct 0.
		assertEquals(2, stored(DEMO_SN, "我放学了").getDirect());
		JSONObject other = JSON.parseObject(latestPushTo(DEMO_SN));
		// The same payload sent again under another equipmentId; the notification intent then
		// carries that watch's serial.
		other.put("equipmentId", "SHX2151103999");
		deliver(JPushInterface.ACTION_MESSAGE_RECEIVED, other.toJSONString());
		assertEquals("SHX2151103999", target(notification()).getStringExtra("sn")); // the newest message's watch

		// The voice push carries the URL of the uploaded bytes and a length of 2, and the stored
		// message keeps both.
		String voiceUrl = (String) server.watchSendsVoice(DEMO_SN, "#!AMR\nvoice".getBytes(), 2).get("voiceurl");
		deliver(JPushInterface.ACTION_MESSAGE_RECEIVED, latestPushTo(DEMO_SN));
		assertEquals("小宝:发来了一条语音", shadowOf(notification()).getContentText());
		assertEquals(DEMO_SN, target(notification()).getStringExtra("sn"));
		Message voice = stored(DEMO_SN, voiceUrl);
		assertEquals(0, voice.getDirect());
		assertEquals(2, voice.getLength());
		assertEquals(0, voice.getStatus()); // not downloaded yet

		// Opened notifications start screens directly. Type 09 opens the invite screen, and type
		// 11 opens the growth detail with its interactionid. A watch message opens the main
		// screen.
		deliver(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":\"09\"}");
		assertEquals(InviteActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		deliver(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":\"11\",\"interactionid\":\"77\"}");
		Intent growth = shadowOf(app()).getNextStartedActivity();
		assertEquals(ReceiverOfGrowthInteractionDetailActivity.class.getName(), growth.getComponent().getClassName());
		assertEquals("77", growth.getStringExtra("interactionid"));
		deliver(JPushInterface.ACTION_NOTIFICATION_OPENED, latestPushTo(DEMO_SN));
		assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void inFrontThePushGoesToTheScreenOnTopAndOnlyOtherPeoplesMessagesOfTheCurrentWatchReachTheChat() {
		signIn(DEMO_PHONE, DEMO_PASSWORD);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// With the support chat on top, the reply is relayed as an HF_ACTION broadcast with the
		// text as msg, and no notification is posted.
		appState(SafeKFActivity.class);
		server.replySupport(DEMO_PHONE, "请重启手表后再试");
		deliver(JPushInterface.ACTION_MESSAGE_RECEIVED, latestPushTo(DEMO_PHONE));
		Intent relayed = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
		assertEquals(SafeKFActivity.HF_ACTION, relayed.getAction());
		assertEquals("请重启手表后再试", relayed.getStringExtra("msg"));
		assertEquals(app().getPackageName(), relayed.getPackage());
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

		appState(MainActivity.class);
		MainActivity.CURR_FRAMENT = 1; // the chat tab is showing
		server.watchSendsText(DEMO_SN, "我到家了");
		deliver(JPushInterface.ACTION_MESSAGE_RECEIVED, latestPushTo(DEMO_SN));
		Intent refresh = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
		assertEquals(MessageFragment2.ACTION_MESSAGE_RECEIVED_REFRESH, refresh.getAction());
		assertEquals("我到家了", ((Message) refresh.getSerializableExtra("MESSAGE_RECEIVER")).getMsg());
		assertEquals(app().getPackageName(), refresh.getPackage()); // the chat is for this app only
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

		shadowOf(app()).clearBroadcastIntents();
		// A message for another watch is stored under that watch but must send no refresh to the
		// chat.
		JSONObject other = JSON.parseObject(latestPushTo(DEMO_SN));
		other.put("equipmentId", "SHX2151103999");
		other.put("message", "另一块手表的话");
		deliver(JPushInterface.ACTION_MESSAGE_RECEIVED, other.toJSONString());
		assertEquals("SHX2151103999", stored("SHX2151103999", "另一块手表的话").getEquipmentId());
		// A push whose senderid is the signed-in user echoes their own message, so it is not
		// stored.
		JSONObject echo = JSON.parseObject(latestPushTo(DEMO_SN));
		echo.put("senderid", SafeHeroApplication.user.getUserid());
		echo.put("message", "自己发的话");
		deliver(JPushInterface.ACTION_MESSAGE_RECEIVED, echo.toJSONString());
		assertNull(stored(DEMO_SN, "自己发的话"));
		// After the clear, the only broadcasts left may be the two message-received deliveries
		// themselves.
		for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
			assertEquals(JPushInterface.ACTION_MESSAGE_RECEIVED, sent.getAction()); // the two pushes, no refresh
		}
	}

	@Test
	public void theMainScreenShowsSignalPositionStepAndCallPushesOfItsCurrentWatch() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signIn(DEMO_PHONE, DEMO_PASSWORD)).setup().get();
		TextView address = (TextView) main.findViewById(R.id.his_address);
		int guarded = 0; // the push receiver takes pushes only from senders holding the push permission
		for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers()) {
			// Counts MainActivity's inner receivers that listen for message-received. There must
			// be exactly one, and it must require the JPush message permission.
			if (w.broadcastReceiver.getClass().getEnclosingClass() == MainActivity.class
					&& w.intentFilter.hasAction(JPushInterface.ACTION_MESSAGE_RECEIVED)) {
				assertEquals(Manifest.permission.JPUSH_MESSAGE, w.broadcastPermission);
				guarded++;
			}
		}
		assertEquals(1, guarded);
		// Moves past the locate delay so the first position replaces the initialising text.
		later(2000);
		waitFor("the first position", () -> !address.getText().toString().startsWith("正在"));

		deliver(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"type\":\"01\",\"sn\":\"SHX2150899999\",\"gdlatitude\":22.6,"
				+ "\"gdlongitude\":114.1,\"locationaddress\":\"别人的手表\",\"locationtype\":\"1\",\"dl\":50}");
		assertFalse("别人的手表".equals(address.getText().toString()));
		deliver(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"type\":\"01\",\"sn\":\"" + DEMO_SN + "\",\"gdlatitude\":22.55,"
				+ "\"gdlongitude\":114.06,\"locationaddress\":\"深圳市福田区少年宫\",\"locationtype\":\"2\","
				+ "\"createdatetime\":\"2015-08-21 16:30:00\",\"dl\":15}");
		assertEquals("深圳市福田区少年宫", address.getText().toString());

		// Type 00 for the current watch shows a toast with the child's name in brackets and
		// replaces the address with the no-result text.
		deliver(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"type\":\"00\",\"sn\":\"" + DEMO_SN + "\"}");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("暂时无法建立连接,【小宝】"));
		assertEquals("暂时没有定位结果", address.getText().toString());

		deliver(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"type\":\"15\",\"sn\":\"" + DEMO_SN + "\",\"step\":\"4321\"}");
		assertEquals("4321", text(main, R.id.setting_step));

		// Type 04 starts a call. The push carries only the serial, so the dialled number does not
		// come from the payload.
		deliver(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"type\":\"04\",\"sn\":\"" + DEMO_SN + "\"}");
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000000", call.getDataString());
	}

	@Test
	public void signingInSetsThePushAliasToThePhoneAndTheTagsToTheWatches() throws Exception {
		// Resets alias and tags before signing in, so the alias seen later must be the one the
		// service sets.
		JPushInterface.setAliasAndTags(app(), "", null, null);
		signIn(DEMO_PHONE, DEMO_PASSWORD);
		Intent service;
		do { // the version check started at launch comes first
			service = shadowOf(app()).getNextStartedService();
		} while (!ShxUpdateJPushTagAndAliasIntentService.class.getName().equals(service.getComponent().getClassName()));
		// Robolectric only records started services, so this one is built and run by hand with
		// startCommand.
		Robolectric.buildService(ShxUpdateJPushTagAndAliasIntentService.class, service).create().startCommand(0, 1);
		// alias and tags are static fields of JPushInterface, read through reflection with null as
		// the instance.
		java.lang.reflect.Field alias = JPushInterface.class.getDeclaredField("alias");
		java.lang.reflect.Field tags = JPushInterface.class.getDeclaredField("tags");
		alias.setAccessible(true);
		tags.setAccessible(true);
		waitFor("the alias set", () -> {
			try {
				return DEMO_PHONE.equals(alias.get(null));
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		// The tags must be a single entry, the demo watch's serial.
		assertEquals(Collections.singleton(DEMO_SN), (Set<?>) tags.get(null));
		// No further service may have been started after the tag-and-alias one.
		assertNull(shadowOf(app()).getNextStartedService());
	}
}
