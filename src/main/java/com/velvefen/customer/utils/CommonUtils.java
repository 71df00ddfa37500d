/*
 * Static helpers for logging and for device, app and time details. Dates and times come from the
 * current clock in the China locale. The device, package and version values go through the
 * application instance, so MyApplication.onCreate must have run first.
 */
package com.velvefen.customer.utils;

import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.velvefen.customer.app.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 常用工具
 */
public class CommonUtils {

	public static void tag(String tag, String msg) {
		// String.valueOf turns a null message into "null" instead of passing null to Log.
		Log.d(tag, String.valueOf(msg));
	}

	/** 日期 yyyy-MM-dd */
	public static String getDate() {
		// Creates a new formatter on each call, since SimpleDateFormat instances are not
		// thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}

	/** 时间 HH:mm:ss */
	public static String getTime() {
		return new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date());
	}

	public static String getDeviceId() {
		// The per-device ANDROID_ID value from Settings.Secure.
		return Settings.Secure.getString(MyApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** 手机型号和系统版本 */
	public static String getPhoneVersion() {
		return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
	}

	public static String getAppFlag() {
		return MyApplication.getInstance().getPackageName();
	}

	/** 应用版本 */
	public static String getAppInfo() {
		try {
			MyApplication app = MyApplication.getInstance();
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package gives an empty version string.
			return "";
		}
	}
}
