/*
 * Acts only on push message and notification broadcasts. It starts the default notification sound
 * if none is playing, then parses the extras JSON. When an order_id is present and the page
 * exists, it tells the page via MainActivity.callBackJs and fetches a print or cancel ticket
 * according to "type".
 */
package com.velvefen.customer.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velvefen.customer.activities.MainActivity;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送接收器：响铃直到页面被触摸，通知页面，打印推送的订单
 * 附加的JSON：{"order_id":"订单号","type":"print"或"cancel"}
 */
public class MyReceiver extends BroadcastReceiver {
	/**
	 * Public and static so the playing ringtone can be stopped from elsewhere; PushTest shows a
	 * touch on the page stopping it.
	 */
	public static Ringtone mRingtone; // 推送铃声

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action) && !JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
			return;
		}
		// 响铃，直到页面被触摸
		if (mRingtone == null || !mRingtone.isPlaying()) {
			// Reached only when no sound is playing, so a second push does not stack another
			// ringtone.
			mRingtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			if (mRingtone != null) {
				// setLooping exists from API 28; on older systems the sound plays once.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					mRingtone.setLooping(true);
				}
				mRingtone.play();
			}
		}

		// Null or missing extras give a null object, and the method returns after ringing.
		JSONObject extra = JSON.parseObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
		String orderId = extra == null ? null : extra.getString("order_id");
		if (orderId == null || MainActivity.webView == null) {
			return;
		}
		MainActivity.callBackJs(orderId);
		// Any other type only notifies the page.
		if ("print".equals(extra.getString("type"))) {
			MainActivity.getOrderPrintInfo(orderId);
		} else if ("cancel".equals(extra.getString("type"))) {
			MainActivity.getOrderCancelPrintInfo(orderId);
		}
	}
}
