/*
 * Handles JPush broadcasts by reading the JSON in the push extra and branching on its "type"
 * field. While a user is logged in, custom messages become a support reply ("07"), a voice message
 * ("13") or a text message ("14"). Opened notifications start an activity chosen by the same
 * field. The voice and text handlers save a Message through MessageDao, then pick one of three
 * outcomes from the app's foreground state and top activity: a status-bar notification that opens
 * MainActivity, a notification posted and removed at once, or an in-app refresh broadcast. Every
 * notification goes through notifyMessage under one shared id.
 */
package com.dorvivex.safehero.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.domain.Watch;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.activity.InviteActivity;
import com.dorvivex.safehero.activity.ReceiverOfGrowthInteractionDetailActivity;
import com.dorvivex.safehero.activity.SafeKFActivity;
import com.dorvivex.safehero.activity2.MainActivity;
import com.dorvivex.safehero.data.Message;
import com.dorvivex.safehero.data.dao.MessageDao;
import com.dorvivex.safehero.fragment2.MessageFragment2;
import com.dorvivex.safehero.utils.Util;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 处理极光推送的广播
 */
public class EtshxReceiver extends BroadcastReceiver {

	/**
	 * Set on each notifyMessage call and used only inside that call.
	 */
	private NotificationManager notificationManager;
	/**
	 * Serves as both the notification id and the PendingIntent request code for every notification
	 * built here, so a newer notification replaces the one already shown.
	 */
	private static final int TALK_NOTIFIY_ID = 11;

	/**
	 * The system creates this receiver through this public no-argument constructor.
	 */
	public EtshxReceiver() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();
		// When the push carries no extra JSON, or an empty one, no branch runs for any action,
		// including the opened-notification action.
		String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
		if (null != extra && !extra.equals("")) {
			JSONObject json = JSON.parseObject(extra);
			final String type = json.getString("type");// 消息类型
			if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
				// Messages are dropped while no user is logged in. The handlers below call
				// getLoginUser() again and rely on it being non-null.
				if (SafeHeroApplication.getInstance().getLoginUser() != null) {// 检查用户是否已经登陆
					// For "07" the whole "data" string is used as ticker and content, and tapping
					// the notification opens SafeKFActivity.
					if (type.equals("07")) {// 服务器主动推送反馈内容
						String message = json.getString("data");
						String ticker = message;
						String title = "客服回复您的反馈";
						String content = message;
						Intent kfintent = new Intent(context, SafeKFActivity.class);
						kfintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						PendingIntent pendingIntent = PendingIntent.getActivity(context, TALK_NOTIFIY_ID, kfintent,
								PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
						boolean isRunningForground = Util.isAppRunningForeground(context); // 判断程序是否在前台运行
						if (!isRunningForground) {
							notifyMessage(context, ticker, title, content, TALK_NOTIFIY_ID, pendingIntent, false);
						} else {
							// When the support screen is already in front, the reply is sent as a
							// broadcast limited to this package instead of a notification, and
							// that screen receives it under the "msg" extra.
							if (Util.getTopActivityName(context).equals("com.dorvivex.safehero.activity.SafeKFActivity")) {
								Intent replyBroadcast = new Intent();
								replyBroadcast.putExtra("msg", message);
								replyBroadcast.setAction("com.dorvivex.safehero.activity.SafeKFActivity.hf_action");
								replyBroadcast.setPackage(context.getPackageName());
								context.sendBroadcast(replyBroadcast);
							} else {
								notifyMessage(context, ticker, title, content, TALK_NOTIFIY_ID, pendingIntent, false);
							}
						}
					} else if (type.equals("13")) {// 语音消息
						String senderId = json.getString("senderid");
						// Messages whose sender id equals the logged-in user's id are skipped, so
						// the user is not alerted about their own voice messages.
						if (senderId.equals(SafeHeroApplication.getInstance().getLoginUser().getUserid())) { // 自己发的语音，忽略
						} else {
							hanlderTalkMessage(context, json);
						}
					} else if (type.equals("14")) {// 文字消息
						String senderId = json.getString("senderid");
						if (senderId.equals(SafeHeroApplication.getInstance().getLoginUser().getUserid())) { // 自己发的消息，忽略

						} else {
							hanlderTextMessage(context, json);
						}
					}
				}
			} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
				// 用户点击打开通知
				if (type.equals("09")) {// 弹出家庭邀请界面
					Intent i = new Intent(context, InviteActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				} else if (type.equals("11")) {
					String interactionid = json.getString("interactionid");
					Intent i = new Intent(context, ReceiverOfGrowthInteractionDetailActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("interactionid", interactionid);
					context.startActivity(i);
				} else {
					Intent i = new Intent(context, MainActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}

			} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {

			} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			} else {
			}
		}
	}

	/**
	 * 处理收到语音消息推送
	 * 
	 * @param context
	 * @param json
	 */
	public void hanlderTalkMessage(Context context, JSONObject json) {
		Message msg = new Message();
		msg.setDirect(0);// 方向-收
		msg.setIconUrl(json.getString("maillisticonpath"));
		String serverPath = json.getString("voiceurl");// 完整服务器路径
		// Only the last path segment is kept. For example, a voiceurl ending in "a/b/x.amr" is
		// stored locally as VOICE_PATH + "x.amr".
		String[] parts = serverPath.split(File.separator);// 分割
		String localPath = SafeHeroApplication.VOICE_PATH + parts[parts.length - 1];// 本地路径
		msg.setLocalUrl(localPath);
		msg.setUnread(0);// 未读为0
		msg.setFrom(json.getString("maillistname"));// FROM
		msg.setUserid(json.getString("senderid"));// 发送人ID
		msg.setEquipmentId(json.getString("equipmentId"));
		// A non-numeric "timelength" throws NumberFormatException out of this method before the
		// message is stored.
		msg.setLength(Integer.parseInt(json.getString("timelength")));// 语音时长
		msg.setRemoteUrl(serverPath);// 远程路径

		String createDate = json.getString("createdatetime");// 获取创建时间,然后修改LocalTime
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = df.parse(createDate);
			// The stored time is the parsed server time plus 2000 ms. If the date cannot be
			// parsed, the stack trace is printed and the message is still saved without this
			// method setting a time.
			msg.setMsgTime(date.getTime() + 1000 * 2);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		msg.setStatus(0);// 语音未下载状态
		MessageDao msgDao = new MessageDao(context);
		// The message is saved before any notification or broadcast, so it is already in storage
		// when the chat list refreshes.
		msgDao.createtMessage(msg);// 将语音信息存放入库
		String ticker = msg.getFrom() + ":发来了一条语音";
		String title = msg.getFrom();
		String content = ticker;

		/**
		 * 1、程序进行前台运行。 2、判断当前的Activity是否是首页
		 * 3、首页的Fragment是聊天的，将消息刷入适配器，并且刷新List 4、判断消息是否是当前手表的消息来源。
		 */
		boolean isRunningForground = Util.isAppRunningForeground(context); // 判断程序是否在前台运行
		if (!isRunningForground) {// 后台运行
			User user = SafeHeroApplication.getInstance().getLoginUser();
			Intent i = new Intent(context, com.dorvivex.safehero.activity2.MainActivity.class);
			i.putExtra("sn", json.getString("equipmentId"));
			i.putExtra("babynick", json.getString("nickname"));
			// The nickname from the push is the default, and it is replaced by the matching
			// watch's nickname when one of the user's watches has the pushed equipmentId as its
			// sn.
			for (Watch watch : user.getWatchs()) {
				if (watch.getSn().equals(json.getString("equipmentId"))) {
					i.putExtra("babynick", watch.getBadynick());
					break;
				}
			}
			i.putExtra("tag", "tag_notify");
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, TALK_NOTIFIY_ID, i,
					PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			notifyMessage(context, ticker, title, content, TALK_NOTIFIY_ID, pendingIntent, false);
		} else {// 前台运行
			boolean isMainOnTop = Util.getTopActivityName(context).equals("com.dorvivex.safehero.activity2.MainActivity");
			if (!isMainOnTop) {// 如果不在首页-消息推送
				// Inside the app the notification gets no content intent and cancel is true, so it
				// is posted and removed immediately and nothing stays in the status bar.
				notifyMessage(context, ticker, title, content, TALK_NOTIFIY_ID, null, true);
			} else {// 在首页
				if (MainActivity.CURR_FRAMENT != 1) {// 没有切换到聊天Fragment
					notifyMessage(context, ticker, title, content, TALK_NOTIFIY_ID, null, true);
				}

				String sn = json.getString("equipmentId");
				// The refresh broadcast is sent whenever the message comes from the currently
				// selected watch, even when the chat fragment is not showing.
				boolean isCurrentWatch = sn.equals(SafeHeroApplication.getInstance().getLoginUser().getWatch().getSn());// 消息来自当前手表
				if (isCurrentWatch) {
					Intent message_refresh = new Intent(MessageFragment2.ACTION_MESSAGE_RECEIVED_REFRESH);
					message_refresh.putExtra("MESSAGE_RECEIVER", msg);
					message_refresh.setPackage(context.getPackageName());// 只发给本应用
					context.sendBroadcast(message_refresh);
				}
			}
		}
	}

	/**
	 * 处理收到文字推送
	 * 
	 * @param context
	 * @param json
	 */
	public void hanlderTextMessage(Context context, JSONObject json) {
		Message msg = new Message();
		// Unlike the voice handler, text messages are saved with direct 2, unread 1 and status 1.
		msg.setDirect(2);
		msg.setUnread(1);// 未读为1
		msg.setIconUrl(json.getString("maillisticonpath"));
		msg.setMsg(json.getString("message"));
		msg.setFrom(json.getString("maillistname"));// FROM
		msg.setUserid(json.getString("senderid"));// 发送人ID
		msg.setEquipmentId(json.getString("equipmentId"));
		String createDate = json.getString("createdatetime");// 获取创建时间,然后修改
		// LocalTime
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = df.parse(createDate);
			// The same 2000 ms offset as voice messages is applied, and a parse failure leaves the
			// time unset in the same way.
			msg.setMsgTime(date.getTime() + 1000 * 2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		msg.setStatus(1);
		MessageDao msgDao = new MessageDao(context);
		msgDao.createtMessage(msg);// 将消息存放入库

		String ticker = msg.getFrom() + ":发来了一条消息";
		String title = msg.getFrom();
		String content = ticker;

		/**
		 * 1、程序进行前台运行。 2、判断当前的Activity是否是首页
		 * 3、首页的Fragment是聊天的，将消息刷入适配器，并且刷新List 4、判断消息是否是当前手表的消息来源。
		 */
		boolean isRunningForground = Util.isAppRunningForeground(context); // 判断“程序是否在前台运行”
		if (!isRunningForground) {// 后台运行
			User user = SafeHeroApplication.getInstance().getLoginUser();
			Intent i = new Intent(context, com.dorvivex.safehero.activity2.MainActivity.class);
			i.putExtra("sn", json.getString("equipmentId"));
			i.putExtra("babynick", json.getString("nickname"));
			// The same nickname lookup as in hanlderTalkMessage, keyed by the pushed equipmentId.
			for (Watch watch : user.getWatchs()) {
				if (watch.getSn().equals(json.getString("equipmentId"))) {
					i.putExtra("babynick", watch.getBadynick());
					break;
				}
			}
			i.putExtra("tag", "tag_notify");
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, TALK_NOTIFIY_ID, i,
					PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			// Built the same way as the voice message notification, so whichever of the two
			// arrives last replaces the other under the shared id.
			notifyMessage(context, ticker, title, content, TALK_NOTIFIY_ID, pendingIntent, false);
		} else {// 前台运行
			boolean isMainOnTop = Util.getTopActivityName(context).equals("com.dorvivex.safehero.activity2.MainActivity");
			if (!isMainOnTop) {// 如果不在首页-消息推送
				notifyMessage(context, ticker, title, content, TALK_NOTIFIY_ID, null, true);
			} else {// 在首页

				/**
				 * 1、拿到sn。
				 * 2、如果用户的EquipmentID跟消息来源发送的EquipmentID相等，则刷新整个Fragment-Chat
				 */

				if (MainActivity.CURR_FRAMENT != 1) {// 没有切换到聊天Fragment
					// Posted and removed at once, exactly as in the voice path.
					notifyMessage(context, ticker, title, content, TALK_NOTIFIY_ID, null, true);
				}

				String sn = json.getString("equipmentId");
				boolean isCurrentWatch = sn.equals(SafeHeroApplication.getInstance().getLoginUser().getWatch().getSn());// 消息来自当前手表-刷入聊天Fragment
				if (isCurrentWatch) {
					Intent message_refresh = new Intent(MessageFragment2.ACTION_MESSAGE_RECEIVED_REFRESH);
					message_refresh.putExtra("MESSAGE_RECEIVER", msg);
					message_refresh.setPackage(context.getPackageName());// 只发给本应用
					// The saved Message is attached under "MESSAGE_RECEIVER" so that
					// MessageFragment2 can add it without reading storage again.
					context.sendBroadcast(message_refresh);
				}
			}
		}
	}

	/**
	 * 通过状态栏发送通知消息
	 * 
	 * @param context
	 * @param ticker
	 *            在status bar上显示的提示文字
	 * @param title
	 *            提示的标题
	 * @param content
	 *            显示的内容
	 * @param notifiId
	 *            通知的id
	 * @param pendingIntent
	 *            通知将要启动的Intent
	 * @param cancel
	 *            显示后是否立即取消通知
	 */
	public void notifyMessage(Context context, String ticker, String title, String content, int notifiId,
			PendingIntent pendingIntent, boolean cancel) {
		// 构建通知
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon).setWhen(System.currentTimeMillis()).setAutoCancel(true);
		// The builder also sets setAutoCancel(true), so a notification that is left showing
		// disappears once it is tapped.
		mBuilder.setTicker(ticker);// 系统状态栏显示的通知文本提示
		mBuilder.setContentText(content); // 内容区的文字
		mBuilder.setContentTitle(title);// 内容区的大标题文字
		if (pendingIntent != null)
			mBuilder.setContentIntent(pendingIntent);
		@SuppressWarnings("deprecation")
		Notification notification = mBuilder.build();
		// The manager is looked up again on every call, using the caller's context.
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notifiId, notification);// 设置状态通知显示在手机界面上

		if (cancel) {
			// Cancelling right after notify means the notification is posted and then removed at
			// once, which is how in-app alerts avoid leaving an entry in the status bar.
			notificationManager.cancel(notifiId);// 取消通知
		}
	}
}
