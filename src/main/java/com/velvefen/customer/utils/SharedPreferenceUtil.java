/*
 * Wraps the application's private "config" preferences: reads default to an empty string, and
 * writes and clear are applied asynchronously with apply.
 */
package com.velvefen.customer.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvefen.customer.app.MyApplication;

/**
 * 本地保存的设置
 */
public class SharedPreferenceUtil {

	private static SharedPreferences sp() {
		// Needs MyApplication.onCreate to have set the instance.
		return MyApplication.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public static String getString(String key) {
		return sp().getString(key, "");
	}

	public static void putString(String key, String value) {
		sp().edit().putString(key, value).apply();
	}

	public static void clear() {
		sp().edit().clear().apply();
	}
}
