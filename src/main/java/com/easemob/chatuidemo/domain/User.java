/*
 * Holds a signed-in user's profile strings, one current Watch and a list of Watches as private
 * fields behind plain getters and setters, with no checks or logic of its own.
 */
package com.easemob.chatuidemo.domain;

import java.util.List;

/**
 * 登录用户。整个对象以fastjson写入偏好设置"USER_INFO"并由它读回，所以每个属性都有一对getter/setter。
 * watch是当前手表，watchs是用户关注的全部手表。
 */
public class User {
	private String userid;
	private String account;
	private String username;
	private String nickName;
	private String headUrl;
	private String birth;
	private Watch watch;
	private List<Watch> watchs;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public Watch getWatch() {
		return watch;
	}

	public void setWatch(Watch watch) {
		this.watch = watch;
	}

	/**
	 * Returns the stored list reference, so changes a caller makes to it show in this object and
	 * in whatever is later serialized from it.
	 */
	public List<Watch> getWatchs() {
		return watchs;
	}

	public void setWatchs(List<Watch> watchs) {
		this.watchs = watchs;
	}
}
