package com.dorvivex.safehero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivex.safehero.AppTestBase;
import com.dorvivex.safehero.activity2.MainActivity;
import com.dorvivex.safehero.fragment2.CJWTFragment2;
import com.seltador.etshx2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/** The customer service centre and the online support chat. */
public class CustomerServiceTest extends AppTestBase {

	@Test
	public void serviceCentreShowsTheWeChatCodeCallsTheHotlineOpensTheChatAndTheFaq() {
		SafeKFCenterActivity centre = Robolectric.buildActivity(SafeKFCenterActivity.class).setup().get();
		centre.findViewById(R.id.linear_top_wx).performClick();
		// The WeChat tile opens a dialog rather than a screen.
		TextView name = ShadowDialog.getLatestDialog().findViewById(R.id.popupwindows_name);
		assertEquals("守护星微信公众号", name.getText().toString());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		centre.findViewById(R.id.linear_top_dh).performClick();
		Intent call = shadowOf(centre).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The hotline tile calls directly with ACTION_CALL instead of opening the dialer.
		assertEquals(Uri.parse("tel:4000000000"), call.getData());
		centre.findViewById(R.id.linear_top_kf).performClick();
		assertEquals(SafeKFActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());

		centre.findViewById(R.id.tv_cjwt).performClick();
		// The FAQ tab selects page 1 of the pager.
		assertEquals(1, ((ViewPager) centre.findViewById(R.id.kf_ViewPager)).getCurrentItem());
		for (Fragment f : centre.getSupportFragmentManager().getFragments()) {
			if (f instanceof CJWTFragment2) {
				// The FAQ fragment must be added and its view attached; the method returns on the
				// first match, so the error below means none was found.
				assertTrue(f.isAdded() && f.getView().getParent() != null);
				return;
			}
		}
		throw new AssertionError("the FAQ page is not in the pager");
	}

	private static String lastShown(SafeKFActivity kf) {
		ListView list = kf.findViewById(R.id.listView);
		int n = list.getAdapter().getCount();
		// Builds the last row afresh from the adapter with no convertView and reads its content
		// text; null for an empty list.
		return n == 0 ? null : ((TextView) list.getAdapter().getView(n - 1, null, list).findViewById(R.id.tv_content))
				.getText().toString();
	}

	/** The app's screen on top, as ActivityManager reports it. */
	private static void onTop(Context context, Class<?> screen) {
		// Replaces the shadow ActivityManager's task list with one task whose top activity is the
		// given screen.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(context, screen);
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	/** Delivers the stand-in's last push to the user as JPush does. */
	private static void deliverPush(Context context, String phone) {
		List<String> pushes = server.pushesTo(phone);
		// Sends the latest push recorded for the phone; with none recorded, get throws an index
		// error.
		context.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory("com.seltador.etshx2")
				.setPackage(context.getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, pushes.get(pushes.size() - 1)));
	}

	private static boolean stored(String content, String type) {
		for (Map<String, Object> m : server.table("feedback")) {
			if (content.equals(m.get("content")) && DEMO_PHONE.equals(m.get("mobilenumber")) && type.equals(m.get("type"))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void supportChatSendsAQuestionAndShowsTheReplyPushedWhileItIsOnTop() {
		signIn(DEMO_PHONE, DEMO_PASSWORD);
		SafeKFActivity kf = Robolectric.buildActivity(SafeKFActivity.class).setup().get();
		((EditText) kf.findViewById(R.id.et_sendmessage)).setText("手表充不进电怎么办？");
		kf.findViewById(R.id.btn_send).performClick();
		waitFor("the question sent", () -> "手表充不进电怎么办？".equals(lastShown(kf)));
		// The sent question is stored as feedback of type "1".
		assertTrue(stored("手表充不进电怎么办？", "1"));

		server.replySupport(DEMO_PHONE, "请换一根充电线试试。");
		onTop(kf, SafeKFActivity.class);
		deliverPush(kf, DEMO_PHONE);
		waitFor("the reply shown", () -> "请换一根充电线试试。".equals(lastShown(kf)));
	}

	@Test
	public void anEmptyQuestionIsRefusedAndAReplyWhileAwayIsNotifiedAndFetchedOnReturn() throws Exception {
		signIn(DEMO_PHONE, DEMO_PASSWORD);
		ActivityController<SafeKFActivity> screen = Robolectric.buildActivity(SafeKFActivity.class).setup();
		SafeKFActivity kf = screen.get();
		// Waits for the conversation request so the save count below is taken after the screen's
		// own loading.
		waitFor("the conversation", () -> server.recorded("FeedBackAction_getFeedBacks.action").size() > 0);
		int saves = server.recorded("FeedBackAction_save.action").size();
		((EditText) kf.findViewById(R.id.et_sendmessage)).setText("  ");
		kf.findViewById(R.id.btn_send).performClick();
		assertEquals("消息不能为空！", ShadowToast.getTextOfLatestToast());
		// A blank message is refused on the device, so the save count stays the same.
		assertEquals(saves, server.recorded("FeedBackAction_save.action").size());

		// Takes the chat out of the resumed state before the reply arrives.
		screen.pause().stop();
		Thread.sleep(1100); // the server's times are in seconds: the reply comes after the last shown message
		server.replySupport(DEMO_PHONE, "已为您登记维修。");
		onTop(kf, MainActivity.class);
		deliverPush(kf, DEMO_PHONE);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Notification n = shadowOf((NotificationManager) kf.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(11);
		assertEquals("客服回复您的反馈", shadowOf(n).getContentTitle().toString());
		// Tapping the notification reopens the chat.
		assertEquals(SafeKFActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// Restarting and resuming the chat triggers a new fetch that brings in the reply.
		screen.restart().start().resume();
		waitFor("the reply fetched", () -> "已为您登记维修。".equals(lastShown(kf)));
	}
}
