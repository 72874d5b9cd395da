/*
 * Robolectric tests for the main screen's watch switching and its chat tab. They cover choosing
 * another watch, sending text and voice, receiving the watch's text and voice through a pushed
 * broadcast, playing voices, resending failed messages, recycled rows and paging through history.
 * Accounts and watches are made by HTTP posts to the test server, while some messages are placed
 * straight into the local MessageDao before the screen opens. Each test then drives MainActivity
 * on its chat tab. It compares the adapter's items, rows built by laying out the list, the local
 * store, and the requests the server recorded.
 */
package com.dorvivex.safehero.activity2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dorvivex.safehero.AppTestBase;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.adapter.VoicePlayClickListener;
import com.dorvivex.safehero.data.Message;
import com.dorvivex.safehero.data.dao.MessageDao;
import com.dorvivex.safehero.fragment2.MessageFragment2;
import com.dorvivex.safehero.utils.SharedPreferencesUtil;
import com.seltador.etshx2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Switch the current watch, chat with the watch. */
public class MainChatTest extends AppTestBase {

	/** Signs in and opens the main screen on its chat tab. */
	private static MainActivity openMain(String phone, String password) {
		// The main screen is started with the intent that signIn returns. linear_chat then
		// switches to the chat tab, whose list the helpers below read.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signIn(phone, password)).setup().get();
		main.findViewById(R.id.linear_chat).performClick();
		return main;
	}

	/** A new account of our own that follows new watches (SN and baby name in pairs), made through the server's actions. */
	private static void account(String phone, String... snAndNames) throws Exception {
		// Registration first asks for a verification code. addUser then uses the code the server
		// last issued for this phone, with the password 654321 that the tests pass to openMain.
		post("UserAction_addVCode.action", "mobilenumber", phone);
		post("UserAction_addUser.action", "mobilenumber", phone, "Password", "654321", "vCode",
				server.lastVerificationCode(phone));
		String userid = String.valueOf(server.user(phone).get("userid"));
		// Arguments come as SN and nickname pairs, so their count must be even. For i = 0 and 2
		// the watch numbers are 13900001100 and 13900001102.
		for (int i = 0; i < snAndNames.length; i += 2) {
			server.addDevice(snAndNames[i]);
			post("UserAction_addWatch.action", "userid", userid, "sn", snAndNames[i], "badynick", snAndNames[i + 1],
					"watchnumber", "1390000110" + i, "relationship", "妈妈");
		}
	}

	private static void post(String action, String... kv) throws Exception {
		// Values are URL-encoded but keys are not. For example, post(a, "k", "v 1") sends k=v+1.
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + action).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		// Any answer other than 200 fails the test. The response stream is then closed to release
		// the connection.
		assertEquals(200, c.getResponseCode());
		c.getInputStream().close();
	}

	private static ListView chatList(MainActivity main) {
		return (ListView) main.findViewById(R.id.list);
	}

	private static Message shown(MainActivity main, int fromEnd) {
		ListView list = chatList(main);
		// fromEnd counts back from the newest item: 0 is the last item, 1 the one before it.
		return (Message) list.getAdapter().getItem(list.getAdapter().getCount() - 1 - fromEnd);
	}

	private static View row(MainActivity main, int position) {
		ListView list = chatList(main);
		// The list is measured at 480 by 4000 and laid out so that rows exist as children. A
		// position outside the laid-out range gives null from getChildAt.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static List<Message> stored(String sn) {
		// Reads the SN's messages from the local database, starting at a new Page's offset. In the
		// tests below, index 0 is the oldest own message.
		return new MessageDao(RuntimeEnvironment.getApplication()).getMessagesFromOffset(sn, new MessageFragment2.Page());
	}

	private static boolean sent(String action, String key, String value) {
		// True when any recorded request for the action carried exactly this value under the key.
		for (Map<String, String> r : server.recorded(action)) {
			if (value.equals(r.get(key))) {
				return true;
			}
		}
		return false;
	}

	/** The push service hands the newest push for a tag (watch SN) to the app, while the main screen is on top. */
	private static void deliverLatestPush(String sn) {
		Context app = RuntimeEnvironment.getApplication();
		// Faking ActivityManager's task list is what puts MainActivity on top.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, MainActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		// The newest push goes out as JPush's EXTRA_EXTRA in a MESSAGE_RECEIVED broadcast limited
		// to this package. An SN with no pushes would throw on get.
		List<String> pushes = server.pushesTo(sn);
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory("com.seltador.etshx2")
				.setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, pushes.get(pushes.size() - 1)));
	}

	@Test
	public void choosingAnotherWatchInTheTitleMenuMakesItCurrentAndRefreshesTheTabs() throws Exception {
		// Two watches are made. The first, 大宝, is current after sign-in, and the stored message of
		// 二宝 may only show once that watch is chosen.
		account("13811030007", "SHX2151103071", "大宝", "SHX2151103072", "二宝");
		Message old = new Message();
		old.setEquipmentId("SHX2151103072");
		old.setDirect(2);
		old.setMsg("二宝的旧消息");
		old.setUserid("watch");
		old.setStatus(1);
		new MessageDao(RuntimeEnvironment.getApplication()).createtMessage(old);
		server.setWatchPosition("SHX2151103071", 22.54, 114.05, "深圳市福田区大宝的学校", "1");
		server.setWatchPosition("SHX2151103072", 22.60, 114.10, "深圳市南山区二宝的家", "2");

		MainActivity main = openMain("13811030007", "654321");
		TextView address = (TextView) main.findViewById(R.id.his_address);
		// Time is moved on so the map's request starts, then the first watch's address is awaited.
		later(2000); // the map asks the watch after 2 s
		waitFor("大宝's position", () -> "深圳市福田区大宝的学校".equals(address.getText().toString()));
		TextView title = (TextView) main.findViewById(R.id.view_top_text_name);
		assertEquals("大宝", title.getText().toString());
		// The title opens a popup menu. Child 1 of its tracks container is taken as 二宝's entry.
		main.findViewById(R.id.view_top_linearview).performClick();
		PopupWindow menu = latestPopup();
		assertTrue(menu.isShowing());
		View second = ((android.view.ViewGroup) menu.getContentView().findViewById(R.id.tracks)).getChildAt(1);
		second.performClick();
		// Idling lets the refresh broadcast run. The further two seconds let the map ask the new
		// watch for its position.
		shadowOf(Looper.getMainLooper()).idle(); // the refresh broadcast restarts the map's locate
		later(2000);
		waitFor("二宝's position", () -> "深圳市南山区二宝的家".equals(address.getText().toString()));

		assertEquals("二宝", title.getText().toString());
		// The choice sets the user's current watch and the curSn preference, and the chat now
		// lists 二宝's stored message.
		assertEquals("SHX2151103072", SafeHeroApplication.user.getWatch().getSn());
		assertEquals("SHX2151103072", SharedPreferencesUtil.getString(main, "curSn"));
		assertEquals("二宝的旧消息", shown(main, 0).getMsg());
		// the choice is kept: the next sign-in starts on the same watch
		signIn("13811030007", "654321");
		assertEquals("SHX2151103072", SafeHeroApplication.user.getWatch().getSn());
	}

	@Test
	public void chatSendsTextAndVoiceReceivesAndPlaysTheWatchsVoiceAndCallsTheWatch() throws Exception {
		MainActivity main = openMain(DEMO_PHONE, DEMO_PASSWORD);
		// The chat fragment whose private voiceFilePath is read by reflection below.
		MessageFragment2 chat = main.chatListFragment;

		// The first tap switches to the text box; the second tap below switches back to
		// press-to-talk.
		main.findViewById(R.id.btn_txt_voice_change).performClick();
		((EditText) main.findViewById(R.id.et_sendmessage)).setText("放学在门口等我");
		main.findViewById(R.id.btn_send).performClick();
		// The last row is laid out, so a view exists for the new message while it is being sent.
		row(main, chatList(main).getCount() - 1);
		waitFor("the text at the server", () -> sent("MessagesAction_addWritingMessage.action", "message", "放学在门口等我"));

		main.findViewById(R.id.btn_txt_voice_change).performClick();
		View talk = main.findViewById(R.id.btn_press_talk);
		// The press starts a recording at voiceFilePath. The release at 3000 ms after three
		// seconds gives the timelength 3 sent to the server.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		java.lang.reflect.Field path = MessageFragment2.class.getDeclaredField("voiceFilePath");
		path.setAccessible(true);
		byte[] clip = "#!AMR\n0123456789".getBytes("UTF-8");
		Files.write(new File((String) path.get(chat)).toPath(), clip); // Robolectric's MediaRecorder writes nothing
		later(3000);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 10, 10, 0));
		row(main, chatList(main).getCount() - 1);
		waitFor("the voice at the server", () -> sent("MessagesAction_addMessage.action", "timelength", "3"));
		// Status 2 marks the shown voice as sent.
		waitFor("the voice marked sent", () -> shown(main, 0).getStatus() == 2);
		List<Map<String, String>> voices = server.recorded("MessagesAction_addMessage.action");
		// voicepath carries the clip in base64. The MIME decoder ignores line breaks, and the
		// result must equal the bytes written.
		assertArrayEquals(clip, Base64.getMimeDecoder().decode(voices.get(voices.size() - 1).get("voicepath")));

		// The server records a message from the watch and a push for DEMO_SN, which
		// deliverLatestPush then hands to the app.
		server.watchSendsText(DEMO_SN, "我到学校了");
		deliverLatestPush(DEMO_SN);
		waitFor("the watch's text in the chat", () -> "我到学校了".equals(shown(main, 0).getMsg()));
		server.watchSendsVoice(DEMO_SN, "#!AMR\nwatch".getBytes("UTF-8"), 4);
		deliverLatestPush(DEMO_SN);
		// By the stored text's direct 2, direct 0 is what marks the watch's voice arriving here.
		waitFor("the watch's voice in the chat", () -> shown(main, 0).getDirect() == 0);
		Message voice = shown(main, 0);
		int position = chatList(main).getCount() - 1;
		View voiceRow = row(main, position);
		waitFor("the voice downloaded", () -> new File(voice.getLocalUrl()).isFile() && voice.getStatus() == 2);
		// With a local file and status 2 the voice is downloaded. MediaInfo of 4000 ms lets the
		// shadow player prepare and play it.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		voiceRow.findViewById(R.id.voice_fl).performClick();
		assertTrue(VoicePlayClickListener.isPlaying);
		Message storedText = null, storedVoice = null;
		// The stored rows are found by text and by msgid. If several rows match, the last one
		// wins.
		for (Message m : stored(DEMO_SN)) {
			storedText = "我到学校了".equals(m.getMsg()) ? m : storedText;
			storedVoice = m.getMsgid() == voice.getMsgid() ? m : storedVoice;
		}
		assertEquals(2, storedText.getDirect());
		assertEquals(4, storedVoice.getLength());
		assertEquals(1, storedVoice.getUnread());
		assertEquals(2, storedVoice.getStatus());

		main.findViewById(R.id.view_top_img_btn).performClick();
		// The top button calls the watch's number.
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000000", call.getDataString());
	}

	@Test
	public void aReceivedVoiceThatCannotBePreparedIsNotPlayed() throws Exception {
		account("13811030015", "SHX2151103151", "小军");
		MainActivity main = openMain("13811030015", "654321");
		server.watchSendsVoice("SHX2151103151", "#!AMR\nbroken".getBytes("UTF-8"), 2);
		deliverLatestPush("SHX2151103151");
		waitFor("the watch's voice in the chat", () -> chatList(main).getCount() > 0 && shown(main, 0).getDirect() == 0);
		Message voice = shown(main, 0);
		View voiceRow = row(main, chatList(main).getCount() - 1);
		waitFor("the voice downloaded", () -> new File(voice.getLocalUrl()).isFile() && voice.getStatus() == 2);
		// Preparing this file throws, and any call made in a wrong state asserts. The tap must
		// therefore stop after the failed prepare, play nothing, and leave the row marked read.
		ShadowMediaPlayer.addException(DataSource.toDataSource(voice.getLocalUrl()), new IOException("Prepare failed.: status=0x1"));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.ASSERT));
		voiceRow.findViewById(R.id.voice_fl).performClick();
		assertFalse(VoicePlayClickListener.isPlaying);
		assertEquals(View.VISIBLE, voiceRow.findViewById(R.id.read_status_read).getVisibility());
	}

	private static Message own(String phone, String sn, int direct, String text, int status, long time) {
		// Stores a message of this account's user for the SN straight into the local database. It
		// points at a voice file that does not exist, with direct, status and time as given.
		Message m = new Message();
		m.setEquipmentId(sn);
		m.setUserid(String.valueOf(server.user(phone).get("userid")));
		m.setDirect(direct);
		m.setMsg(text);
		m.setLocalUrl(SafeHeroApplication.VOICE_PATH + "gone.amr");
		m.setStatus(status);
		m.setMsgTime(time);
		new MessageDao(RuntimeEnvironment.getApplication()).createtMessage(m);
		return m;
	}

	@Test
	public void aResumeFromAChatNotificationShowsTheChatTabWithItsCallButton() {
		// tag_notify starts the screen as from a chat notification. After each tab switch, pause
		// and resume bring back the chat tab, whose top button shows the phone icon and places the
		// call.
		ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class,
				signIn(DEMO_PHONE, DEMO_PASSWORD).putExtra("tag", "tag_notify")).setup();
		MainActivity main = started.get();
		ImageView topRight = (ImageView) main.findViewById(R.id.view_top_img_btn);
		main.findViewById(R.id.linear_pos).performClick();
		started.pause().resume();
		assertEquals(R.drawable.icon_phone, shadowOf(topRight.getDrawable()).getCreatedFromResId());
		main.findViewById(R.id.linear_set).performClick();
		started.pause().resume();
		assertEquals(View.VISIBLE, topRight.getVisibility());
		topRight.performClick();
		assertEquals("tel:13900000000", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void unsentOwnMessagesAreMarkedFailedAndResendOnlyWhenTapped() throws Exception {
		account("13811030012", "SHX2151103121", "小明");
		// By the asserts below, a text at status 0 and a voice at status 1 both become -1 when the
		// screen opens, while a text at status 1 keeps its status.
		Message unsent = own("13811030012", "SHX2151103121", 3, "没发出去的话", 0, 1000);
		own("13811030012", "SHX2151103121", 1, null, 1, 2000); // voice still sending when the app stopped
		own("13811030012", "SHX2151103121", 3, "已经发出的话", 1, 3000);
		MainActivity main = openMain("13811030012", "654321");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, shown(main, 2).getStatus());
		assertEquals(-1, shown(main, 1).getStatus());
		assertEquals(1, shown(main, 0).getStatus());
		View failedRow = row(main, chatList(main).getCount() - 3);
		View resend = failedRow.findViewById(R.id.read_status_txt);
		assertEquals(View.VISIBLE, resend.getVisibility());
		// Opening resends nothing. Only the tap on the failed row's read_status_txt sends the
		// text, and the same stored message then moves to status 1.
		assertTrue(!sent("MessagesAction_addWritingMessage.action", "message", "没发出去的话"));
		assertEquals(-1, stored("SHX2151103121").get(0).getStatus());

		resend.performClick();
		waitFor("the resent text at the server", () -> sent("MessagesAction_addWritingMessage.action", "message", "没发出去的话"));
		assertEquals(View.GONE, resend.getVisibility());
		assertEquals(unsent.getMsgid(), stored("SHX2151103121").get(0).getMsgid());
		assertEquals(1, stored("SHX2151103121").get(0).getStatus());

		main.findViewById(R.id.btn_txt_voice_change).performClick();
		((EditText) main.findViewById(R.id.et_sendmessage)).setText("   ");
		main.findViewById(R.id.btn_send).performClick();
		assertEquals("消息不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(3, stored("SHX2151103121").size());
	}

	@Test
	public void aRecycledChatRowNamesItsOwnSenderAndResendsItsOwnMessage() throws Exception {
		account("13811030014", "SHX2151103141", "小刚");
		String[] senders = { "爸爸", "奶奶" };
		for (int i = 0; i < 2; i++) {
			Message m = new Message();
			m.setEquipmentId("SHX2151103141");
			m.setUserid("watch");
			m.setDirect(2);
			m.setFrom(senders[i]);
			m.setMsg(senders[i] + "说的话");
			m.setStatus(1);
			m.setMsgTime(1000 + i);
			new MessageDao(RuntimeEnvironment.getApplication()).createtMessage(m);
		}
		own("13811030014", "SHX2151103141", 3, "第一条没发出去", 0, 3000);
		own("13811030014", "SHX2151103141", 3, "第二条没发出去", 0, 4000);
		MainActivity main = openMain("13811030014", "654321");
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = chatList(main);
		int last = list.getAdapter().getCount() - 1;
		// getView is given the previous row as convertView, as a recycling list would. The reused
		// received row must name 奶奶, not 爸爸.
		View received = list.getAdapter().getView(last - 3, null, list);
		received = list.getAdapter().getView(last - 2, received, list);
		assertEquals("奶奶", ((TextView) received.findViewById(R.id.display_name_tv)).getText().toString());
		View failed = list.getAdapter().getView(last - 1, null, list);
		// The row built for 第一条 is reused for 第二条, and its resend must send 第二条 only.
		failed = list.getAdapter().getView(last, failed, list);
		failed.findViewById(R.id.read_status_txt).performClick();
		waitFor("the tapped row's text resent", () -> sent("MessagesAction_addWritingMessage.action", "message", "第二条没发出去"));
		assertTrue(!sent("MessagesAction_addWritingMessage.action", "message", "第一条没发出去"));
		// a resend that fails after its row went on to show the delivered message leaves that row unmarked
		server.failNext("MessagesAction_addWritingMessage.action", 500);
		// The row is bound back to 第一条 and its resend tapped. Before the failed reply, it is
		// rebound to the delivered 第二条, so 第一条 returns to -1 while this row keeps its resend
		// button hidden.
		list.getAdapter().getView(last - 1, failed, list).findViewById(R.id.read_status_txt).performClick();
		failed = list.getAdapter().getView(last, failed, list);
		waitFor("the resend failed", () -> shown(main, 1).getStatus() == -1);
		assertEquals(View.GONE, failed.findViewById(R.id.read_status_txt).getVisibility());
	}

	@Test
	public void chatHistoryShowsTheNewestPageFirstAndOlderPagesOnPullDown() throws Exception {
		account("13811030013", "SHX2151103131", "小红");
		for (int i = 1; i <= 20; i++) {
			own("13811030013", "SHX2151103131", 3, "第" + i + "条", 1, i * 1000L);
		}
		MainActivity main = openMain("13811030013", "654321");
		// Twenty messages lie one second apart. The first page holds the newest 15, from 第6条 to
		// 第20条.
		assertEquals(15, chatList(main).getCount());
		assertEquals("第6条", shown(main, 14).getMsg());
		assertEquals("第20条", shown(main, 0).getMsg());
		// onRefresh adds the remaining five older ones at the top. A further refresh only shows
		// the toast, and the count stays at 20.
		main.chatListFragment.onRefresh();
		assertEquals(20, chatList(main).getCount());
		assertEquals("第1条", shown(main, 19).getMsg());
		assertEquals("第20条", shown(main, 0).getMsg());
		main.chatListFragment.onRefresh();
		assertEquals("没有更多消息了", ShadowToast.getTextOfLatestToast());
		assertEquals(20, chatList(main).getCount());
	}
}
