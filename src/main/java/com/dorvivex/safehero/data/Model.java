package com.dorvivex.safehero.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable settings record. Every value, including times and flags, is held as a String and is
 * not parsed or checked here.
 */
public class Model implements Serializable {

	/**
	 * Fixed at 1, so adding or removing fields still reads older serialized instances. Changing it
	 * rejects them.
	 */
	private static final long serialVersionUID = 1L;

	private String settingId;
	private String model_code ;
	private String startTime;
	private String endTime;
	private String cycle;
	private String settinginvalid;

	public String getSettinginvalid() {
		return settinginvalid;
	}
	public void setSettinginvalid(String settinginvalid) {
		this.settinginvalid = settinginvalid;
	}
	/**
	 * @return the serialversionuid
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	/**
	 * @return the settingId
	 */
	public String getSettingId() {
		return settingId;
	}
	/**
	 * @param settingId the settingId to set
	 */
	public void setSettingId(String settingId) {
		this.settingId = settingId;
	}
	/**
	 * @return the model_code
	 */
	public String getModel_code() {
		return model_code;
	}
	/**
	 * @param model_code the model_code to set
	 */
	public void setModel_code(String model_code) {
		this.model_code = model_code;
	}
	/**
	 * @return the startTime
	 */
	public String getStartTime() {
		return startTime;
	}
	/**
	 * @param startTime the startTime to set
	 */
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	/**
	 * @return the endTime
	 */
	public String getEndTime() {
		return endTime;
	}
	/**
	 * @param endTime the endTime to set
	 */
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	/**
	 * @return the cycle
	 */
	public String getCycle() {
		return cycle;
	}
	/**
	 * @param cycle the cycle to set
	 */
	public void setCycle(String cycle) {
		this.cycle = cycle;
	}


	private String cycleName;
	/**
	 * The list is kept and returned as the same reference that was passed in. Callers that change
	 * it change this model.
	 */
	private ArrayList<String> cycleList;
	
	/**
	 * Open flags are Strings. No allowed values are enforced here.
	 */
	private String  isXLOpen;
	private String isZDOpen;
	public String getCycleName() {
		return cycleName;
	}
	public void setCycleName(String cycleName) {
		this.cycleName = cycleName;
	}
	public ArrayList<String> getCycleList() {
		return cycleList;
	}
	public void setCycleList(ArrayList<String> cycleList) {
		this.cycleList = cycleList;
	}
	public String getIsXLOpen() {
		return isXLOpen;
	}
	public void setIsXLOpen(String isXLOpen) {
		this.isXLOpen = isXLOpen;
	}
	public String getIsZDOpen() {
		return isZDOpen;
	}
	public void setIsZDOpen(String isZDOpen) {
		this.isZDOpen = isZDOpen;
	}

}
