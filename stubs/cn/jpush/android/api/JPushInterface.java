package cn.jpush.android.api;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * 极光推送SDK的替身：推送服务在这里没有。只有本应用调用的成员；记下设置的标签（tags）供运行方查看。
 * 一条推送就是SDK会发出的广播：动作为ACTION_*，附加的JSON在EXTRA_EXTRA里。
 */
public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	/** 本设备当前的标签 */
	public static Set<String> tags = new HashSet<>();

	public static void setDebugMode(boolean debug) {
	}

	/**
	 * Unlike the SDK, init starts no push service; tags stay in memory.
	 */
	public static void init(Context context) {
	}

	public static void setTags(Context context, int sequence, Set<String> tags) {
		JPushInterface.tags = new HashSet<>(tags);
	}

	public static void cleanTags(Context context, int sequence) {
		tags = new HashSet<>();
	}
}
