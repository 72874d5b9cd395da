/*
 * Chat screen built around one in-memory messageList shared by the adapter, the loaders and both
 * receivers: loadMessages replaces it with the newest page, onRefresh puts older pages in front
 * using Page, and sent and pushed messages go at its end. Setup runs in order in
 * onActivityCreated, views and the message DAO before the first load, and the two broadcast
 * receivers registered there stay registered until onDestroy. Voice recording is a small state
 * machine over recorder, isRecording and voiceFilePath, driven by touches on the press-to-talk
 * button and ended by release, cancel or onPause.
 */
package com.dorvivex.safehero.fragment2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.domain.Watch;
import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.adapter.MessageAdapter;
import com.dorvivex.safehero.adapter.VoicePlayClickListener;
import com.dorvivex.safehero.data.Message;
import com.dorvivex.safehero.data.dao.MessageDao;
import com.dorvivex.safehero.utils.T;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页（首页第0页）
 * Shows the current watch's messages from the local database, newest at the bottom, and loads
 * older pages on pull-down. A new text or voice message is stored with status 0 and added to the
 * list; MessageAdapter sends it when it shows the row (addWritingMessage / addMessage) and keeps
 * its status. Messages pushed by the watch arrive through EtshxReceiver's
 * ACTION_MESSAGE_RECEIVED_REFRESH broadcast.
 */
public class MessageFragment2 extends Fragment implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {
	public static final String TAG = "MessageFragment2";
	/**
	 * Action of the broadcast whose MESSAGE_RECEIVER extra carries one received Message for this
	 * page.
	 */
	public static final String ACTION_MESSAGE_RECEIVED_REFRESH = "com.dorvivex.safehero.reciver.ACTION_MESSAGE_RECEIVED_REFRESH";

	/**
	 * 分页参数。MessageDao每次查询时回写records（总条数）和pages（总页数）；
	 * offect是已显示的条数，下一页从这里开始。
	 */
	public static class Page {
		public int records;
		public int pages;
		/**
		 * Number of rows each database query returns.
		 */
		public int pageSize = 15;
		public int pageNo = 1;
		/**
		 * Reset to 0 for the newest page and set to the shown count before each older-page query.
		 */
		public int offect = 0;
	}

	private View mLayout;
	private Context ctx;
	private SwipeRefreshLayout ptr_layout;
	private ListView listView;
	private ImageView btn_txt_voice_change;
	private LinearLayout edittext_layout;
	private EditText et_sendmessage;
	private Button btn_send;
	private Button btn_press_talk;
	private RelativeLayout recording_container;
	private ImageView mic_image;
	private TextView recording_hint;

	private List<Message> messageList = new ArrayList<Message>();
	private MessageAdapter adapter;
	private MessageDao msgDao;
	private Page page = new Page();
	// true：按住说话；false：文字输入
	private boolean isVoiceMode = true;

	// 录音
	private MediaRecorder recorder;
	private String voiceFilePath;
	private long recordStartTime;
	/**
	 * True only between a successful start and stopRecording; stop and cancel check it, so a
	 * failed start or a second release is never attempted.
	 */
	private boolean isRecording = false;
	private Handler micHandler = new Handler();
	/**
	 * Mic images from quietest to loudest; micRunnable picks one by amplitude.
	 */
	private int[] micImages = { R.drawable.im_recorder_ainm1, R.drawable.im_recorder_ainm2,
			R.drawable.im_recorder_ainm3, R.drawable.im_recorder_ainm4, R.drawable.im_recorder_ainm5,
			R.drawable.im_recorder_ainm6, R.drawable.im_recorder_ainm7, R.drawable.im_recorder_ainm8,
			R.drawable.im_recorder_ainm9 };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept across view recreation, as in MapFragment2.
		if (mLayout == null) {
			mLayout = inflater.inflate(R.layout.fragment_message, null);
		}
		return mLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// ctx is the Activity; the receivers below are registered on it and are unregistered from
		// the same context in onDestroy.
		ctx = getActivity();
		msgDao = new MessageDao(ctx);
		initView();
		// Views and the adapter must exist before loading, since loadMessages refreshes the
		// adapter and scrolls the list.
		loadMessages();

		// 手表推送的新消息
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_MESSAGE_RECEIVED_REFRESH);
		ctx.registerReceiver(messageReceiver, filter);
		// 切换手表后重新加载
		IntentFilter refreshFilter = new IntentFilter();
		refreshFilter.addAction("com.dorvivex.safehero.receiver.RefreshUIAction");
		ctx.registerReceiver(refreshUiReciver, refreshFilter);
	}

	public void initView() {
		ptr_layout = (SwipeRefreshLayout) mLayout.findViewById(R.id.ptr_layout);
		listView = (ListView) mLayout.findViewById(R.id.list);
		btn_txt_voice_change = (ImageView) mLayout.findViewById(R.id.btn_txt_voice_change);
		edittext_layout = (LinearLayout) mLayout.findViewById(R.id.edittext_layout);
		et_sendmessage = (EditText) mLayout.findViewById(R.id.et_sendmessage);
		btn_send = (Button) mLayout.findViewById(R.id.btn_send);
		btn_press_talk = (Button) mLayout.findViewById(R.id.btn_press_talk);
		recording_container = (RelativeLayout) mLayout.findViewById(R.id.recording_container);
		mic_image = (ImageView) mLayout.findViewById(R.id.mic_image);
		recording_hint = (TextView) mLayout.findViewById(R.id.recording_hint);

		ptr_layout.setOnRefreshListener(this);
		btn_txt_voice_change.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		btn_press_talk.setOnTouchListener(new PressToSpeakListener());

		adapter = new MessageAdapter(ctx, messageList);
		listView.setAdapter(adapter);
		// Applies the starting voice mode, so the text field is hidden at first.
		switchMode();
	}

	/**
	 * 读取当前手表最新的一页消息
	 */
	private void loadMessages() {
		// The list is cleared even when no watch is bound, so a reload with no watch shows an
		// empty chat.
		messageList.clear();
		Watch watch = SafeHeroApplication.getInstance().getLoginUser().getWatch();
		if (watch != null) {
			page.offect = 0;
			// Offset 0 returns the newest pageSize messages, newest last.
			List<Message> msgs = msgDao.getMessagesFromOffset(watch.getSn(), page);
			markFailed(msgs);
			messageList.addAll(msgs);
		}
		adapter.refresh();
		// Scrolls to the last row, the newest message.
		listView.setSelection(messageList.size() - 1);
	}

	/**
	 * 下拉加载更早的消息
	 */
	@Override
	public void onRefresh() {
		Watch watch = SafeHeroApplication.getInstance().getLoginUser().getWatch();
		// The shown rows are always the newest ones, so their count is the offset of the next page.
		page.offect = messageList.size();
		// Worked example: with records 40 and 15 shown, the query starts at 15, then at 30; with
		// all 40 shown the hint appears and nothing is read. Before any query records is 0, so
		// nothing is read either.
		if (page.offect >= page.records) {
			T.showShort("没有更多消息了");
		} else {
			List<Message> msgs = msgDao.getMessagesFromOffset(watch.getSn(), page);
			markFailed(msgs);
			// Older messages go in front, keeping the oldest at the top.
			messageList.addAll(0, msgs);
			adapter.refresh();
			// Index msgs.size() is the row that was at the top before, so the view stays where the
			// user was.
			listView.setSelection(msgs.size());
		}
		// The spinner is stopped on both branches.
		ptr_layout.setRefreshing(false);
	}

	/**
	 * Own messages read back from the database that never finished sending (status 0 never sent,
	 * voice status 1 still sending when the app stopped) are marked failed (-1), so their row shows
	 * the resend button instead of sending again by itself. Text keeps status 1 after it is sent,
	 * so a text in status 1 counts as sent.
	 */
	private void markFailed(List<Message> msgs) {
		for (Message msg : msgs) {
			boolean own = msg.getDirect() == 1 || msg.getDirect() == 3;
			// Only own messages change: a received voice in status 0 (not downloaded) keeps its
			// status.
			if (own && (msg.getStatus() == 0 || (msg.getDirect() == 1 && msg.getStatus() == 1))) {
				msg.setStatus(-1);
				// The database is updated too, so the next load reads -1 directly.
				msgDao.updateStatus(msg.getMsgid(), "-1");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_txt_voice_change:
			isVoiceMode = !isVoiceMode;
			switchMode();
			break;
		case R.id.btn_send:
			sendText();
			break;
		default:
			break;
		}
	}

	/**
	 * 切换文字输入与按住说话
	 */
	private void switchMode() {
		if (isVoiceMode) {
			edittext_layout.setVisibility(View.GONE);
			btn_send.setVisibility(View.GONE);
			btn_press_talk.setVisibility(View.VISIBLE);
			btn_txt_voice_change.setImageResource(R.drawable.chatting_setmode_keyboard_btn_normal);
		} else {
			btn_press_talk.setVisibility(View.GONE);
			edittext_layout.setVisibility(View.VISIBLE);
			btn_send.setVisibility(View.VISIBLE);
			btn_txt_voice_change.setImageResource(R.drawable.icon_voice);
		}
	}

	/**
	 * 发送文字消息
	 */
	private void sendText() {
		String content = et_sendmessage.getText().toString();
		// Whitespace-only text is refused, but accepted text is stored untrimmed.
		if (content.trim().length() == 0) {
			T.showShort("消息不能为空");
			return;
		}
		Message msg = newMessage(3);
		msg.setMsg(content);
		saveAndShow(msg);
		// The field is cleared only after the message is stored and shown.
		et_sendmessage.setText("");
	}

	/**
	 * 发送语音消息
	 */
	private void sendVoice(String filePath, int length) {
		Message msg = newMessage(1);
		msg.setLocalUrl(filePath);
		// For a path ending in /123.amr the file name is 123.amr.
		msg.setFileName(new File(filePath).getName());
		msg.setLength(length);
		saveAndShow(msg);
	}

	/**
	 * A message from this user to the current watch. Status 0 makes MessageAdapter send it.
	 */
	private Message newMessage(int direct) {
		User user = SafeHeroApplication.getInstance().getLoginUser();
		Message msg = new Message();
		msg.setDirect(direct);
		msg.setFrom(user.getNickName());
		msg.setUserid(user.getUserid());
		msg.setIconUrl(user.getHeadUrl());
		// Needs a bound watch: the message is addressed to the current watch's sn.
		msg.setEquipmentId(user.getWatch().getSn());
		msg.setMsgTime(System.currentTimeMillis());
		// Unread 1 is the read state, so a message made here starts as read, not as an unplayed
		// voice.
		msg.setUnread(1);
		msg.setStatus(0);
		return msg;
	}

	private void saveAndShow(Message msg) {
		// createtMessage sets msgid, which the adapter uses to update the status.
		msgDao.createtMessage(msg);
		messageList.add(msg);
		adapter.refresh();
		// Scrolls to the new row at the bottom.
		listView.setSelection(messageList.size() - 1);
	}

	/**
	 * 按住说话：按下开始录音，松开发送，上滑到按钮外松开则取消
	 */
	private class PressToSpeakListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Any playing voice is stopped first, so playback and recording do not run at
				// once.
				if (VoicePlayClickListener.isPlaying) {
					VoicePlayClickListener.currentPlayListener.stopPlayVoice();
				}
				v.setPressed(true);
				btn_press_talk.setText("松开 结束");
				startRecording();
				// Returning true on ACTION_DOWN keeps the MOVE and UP events of the same gesture
				// coming to this listener.
				return true;
			case MotionEvent.ACTION_MOVE:
				// Y is relative to the button, so a negative Y means the finger is above its top
				// edge.
				if (event.getY() < 0) {
					recording_hint.setText("松开手指，取消发送");
					recording_hint.setBackgroundColor(Color.parseColor("#C62828"));
				} else {
					recording_hint.setText("手指上滑，取消发送");
					recording_hint.setBackgroundColor(Color.TRANSPARENT);
				}
				return true;
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				btn_press_talk.setText("按住 说话");
				if (event.getY() < 0) {
					cancelRecording();
				} else {
					stopRecordingAndSend();
				}
				return true;
			// Other actions, such as ACTION_CANCEL when a parent takes the gesture, discard the
			// recording.
			default:
				v.setPressed(false);
				btn_press_talk.setText("按住 说话");
				cancelRecording();
				return false;
			}
		}
	}

	private void startRecording() {
		File dir = new File(SafeHeroApplication.VOICE_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Each recording gets a new file named by the current time in milliseconds, such as
		// 123.amr inside VOICE_PATH.
		voiceFilePath = SafeHeroApplication.VOICE_PATH + System.currentTimeMillis() + ".amr";
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(voiceFilePath);
		try {
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			// On failure the recorder is released and isRecording stays false, so letting go of
			// the button afterwards does nothing.
			Log.e(TAG, "录音失败", e);
			recorder.release();
			recorder = null;
			T.showShort("录音失败，请检查是否允许录音");
			return;
		}
		isRecording = true;
		// elapsedRealtime is used for the length because it does not jump when the wall clock is
		// changed.
		recordStartTime = SystemClock.elapsedRealtime();
		recording_hint.setText("手指上滑，取消发送");
		recording_hint.setBackgroundColor(Color.TRANSPARENT);
		recording_container.setVisibility(View.VISIBLE);
		// Starts the mic loop, which repeats every 100 ms while recorder is set.
		micHandler.post(micRunnable);
	}

	/**
	 * 停止录音，返回录音秒数
	 */
	private int stopRecording() {
		// The mic loop is stopped before recorder is released and set to null below.
		micHandler.removeCallbacks(micRunnable);
		recording_container.setVisibility(View.GONE);
		isRecording = false;
		try {
			recorder.stop();
		} catch (Exception e) {
			// stop throws when nothing was recorded yet
			e.printStackTrace();
		}
		recorder.release();
		recorder = null;
		// Whole seconds, rounded down: 900 ms gives 0 and 1900 ms gives 1.
		return (int) ((SystemClock.elapsedRealtime() - recordStartTime) / 1000);
	}

	private void stopRecordingAndSend() {
		if (!isRecording) {
			return;
		}
		int length = stopRecording();
		// Under one second, as with 0, the file is deleted and nothing is sent.
		if (length < 1) {
			new File(voiceFilePath).delete();
			T.showShort("录音时间太短");
		} else {
			sendVoice(voiceFilePath, length);
		}
	}

	private void cancelRecording() {
		if (isRecording) {
			stopRecording();
			// The partial file is deleted; nothing is stored or shown.
			new File(voiceFilePath).delete();
		}
	}

	/**
	 * 录音时按音量大小显示话筒图片
	 */
	private Runnable micRunnable = new Runnable() {
		@Override
		public void run() {
			if (recorder != null) {
				// getMaxAmplitude returns the peak since the last call, up to 32767, so level runs
				// 0 to 8 over the nine images; for example 16384 gives 4.
				int level = recorder.getMaxAmplitude() * micImages.length / 32768;
				mic_image.setImageResource(micImages[Math.min(level, micImages.length - 1)]);
				// The loop also ends by itself once stopRecording sets recorder to null, if
				// removeCallbacks has not already stopped it.
				micHandler.postDelayed(this, 100);
			}
		}
	};

	/**
	 * 收到手表发来的消息（EtshxReceiver已存入数据库）
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The message is shown as it arrives and is not reread from the database.
			Message msg = (Message) intent.getSerializableExtra("MESSAGE_RECEIVER");
			if (msg != null) {
				messageList.add(msg);
				adapter.refresh();
				listView.setSelection(messageList.size() - 1);
			}
		}
	};

	private BroadcastReceiver refreshUiReciver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads the newest page for the watch now bound, replacing the whole list.
			loadMessages();
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the page discards an unfinished recording instead of sending it.
		cancelRecording();
		if (VoicePlayClickListener.isPlaying) {
			VoicePlayClickListener.currentPlayListener.stopPlayVoice();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// mLayout is reused by onCreateView, and a view can have only one parent, so it is taken
		// out of the old container here.
		ViewGroup parent = (ViewGroup) mLayout.getParent();
		if (parent != null) {
			parent.removeView(mLayout);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registrations in onActivityCreated.
		ctx.unregisterReceiver(messageReceiver);
		ctx.unregisterReceiver(refreshUiReciver);
	}
}
