/*
 * Plain holder for one chat message with getters and setters. It is Serializable so it can travel
 * whole in an Intent extra, as MessageFragment2 reads it from MESSAGE_RECEIVER; no setter checks
 * the value codes listed below.
 */
package com.dorvivex.safehero.data;

import java.io.Serializable;

/**
 * 手表聊天消息（语音或文字），对应本地数据库message表的一行。
 * direct: 0 收到的语音, 1 发出的语音, 2 收到的文字, 3 发出的文字。
 * status: 0 语音未下载, 1 发送中/文字, 2 完成, -1 发送失败。
 * unread: 0 语音未播放, 1 已读。
 */
public class Message implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Row id that MessageDao.createtMessage fills in after the insert; 0 until the message is
	 * saved.
	 */
	private long msgid;
	private String equipmentId;
	private String from;
	private String userid;
	private String iconUrl;
	private String msg;
	/**
	 * For an outgoing voice message, the path of the recorded .amr file on the device.
	 */
	private String localUrl;
	private String remoteUrl;
	/**
	 * For recorded voice, the last path segment of localUrl.
	 */
	private String fileName;
	/**
	 * Milliseconds since the epoch when the chat page creates the message.
	 */
	private long msgTime;
	private int direct;
	/**
	 * For voice sent from the chat page, the recording length in whole seconds.
	 */
	private int length;
	private int status;
	private int unread;
	private boolean isAcked;

	public long getMsgid() {
		return msgid;
	}

	public void setMsgid(long msgid) {
		this.msgid = msgid;
	}

	public String getEquipmentId() {
		return equipmentId;
	}

	public void setEquipmentId(String equipmentId) {
		this.equipmentId = equipmentId;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public int getDirect() {
		return direct;
	}

	public void setDirect(int direct) {
		this.direct = direct;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public boolean getIsAcked() {
		return isAcked;
	}
}
