/*
 * Holds the application instance and process-wide state. On start it initializes LitePal and
 * reloads the saved topics and phone number from preferences; other classes then read and write
 * them through the static fields.
 */
package com.velvefen.customer.app;

import android.app.Application;

import com.velvefen.customer.utils.SharedPreferenceUtil;

import org.litepal.LitePal;

/**
 * 应用
 */
public class MyApplication extends Application {
	/**
	 * Set in onCreate, so getInstance returns null before that has run.
	 */
	private static MyApplication instance;

	public static String topics = ""; // 订阅的名称
	public static String userTel = ""; // 用户电话
	public static int batteryLevel = 0; // 电池电量（百分比）

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		LitePal.initialize(this);
		// 恢复上次保存的订阅
		topics = SharedPreferenceUtil.getString("topics");
		userTel = SharedPreferenceUtil.getString("userTel");
	}
}
