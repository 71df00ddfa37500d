/*
 * One LitePal-persisted row of the event log, with each field stored as a column set through its
 * setter and saving inherited from LitePalSupport. The fields match values that CommonUtils and
 * MyApplication supply: device id, phone and app version, battery, phone number and topics. Time
 * and date are kept as separate strings.
 */
package com.velvefen.customer.model;

import org.litepal.crud.LitePalSupport;

/**
 * 事件日志（一行一个事件）
 */
public class LogEvent extends LitePalSupport {
	private String deviceId;
	private String phoneVersion;
	/**
	 * A whole percentage, in the form BatteryReceiver computes.
	 */
	private int phoneBattery;
	private String appFlag;
	private String appInfo;
	private String userTel;
	private String topics;
	private String event;
	private String time;
	private String date;

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setPhoneVersion(String phoneVersion) {
		this.phoneVersion = phoneVersion;
	}

	public void setPhoneBattery(int phoneBattery) {
		this.phoneBattery = phoneBattery;
	}

	public void setAppFlag(String appFlag) {
		this.appFlag = appFlag;
	}

	public void setAppInfo(String appInfo) {
		this.appInfo = appInfo;
	}

	public void setUserTel(String userTel) {
		this.userTel = userTel;
	}

	public void setTopics(String topics) {
		this.topics = topics;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
