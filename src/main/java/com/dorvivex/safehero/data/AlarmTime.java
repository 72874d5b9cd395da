/*
 * Holds one alarm setting as a Serializable bean of plain strings; nothing here checks the formats
 * the class comment gives.
 */
package com.dorvivex.safehero.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一个闹钟设置。time为"HHmm"，cycle为14位周期码（7组"<星期><0|1>"），
 * cycleName为显示用的周期名称，cycleList为选中的星期名称。
 */
public class AlarmTime implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String settingId;
	private String settinginvalid;
	/**
	 * For example "0730" is 07:30.
	 */
	private String time;
	private String alarmName;
	private String cycle;
	private String cycleName;
	private ArrayList<String> cycleList;

	public String getSettingId() {
		return settingId;
	}

	public void setSettingId(String settingId) {
		this.settingId = settingId;
	}

	public String getSettinginvalid() {
		return settinginvalid;
	}

	public void setSettinginvalid(String settinginvalid) {
		this.settinginvalid = settinginvalid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAlarmName() {
		return alarmName;
	}

	public void setAlarmName(String alarmName) {
		this.alarmName = alarmName;
	}

	public String getCycle() {
		return cycle;
	}

	public void setCycle(String cycle) {
		this.cycle = cycle;
	}

	public String getCycleName() {
		return cycleName;
	}

	public void setCycleName(String cycleName) {
		this.cycleName = cycleName;
	}

	public void setCycleList(ArrayList<String> cycleList) {
		this.cycleList = cycleList;
	}
}
