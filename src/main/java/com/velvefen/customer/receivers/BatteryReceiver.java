/*
 * Turns each battery broadcast into a whole percentage stored in MyApplication.batteryLevel.
 */
package com.velvefen.customer.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.velvefen.customer.app.MyApplication;

/**
 * 电池电量广播接收器
 */
public class BatteryReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// Multiplying before dividing keeps precision, and integer division truncates: level 37 on
		// scale 50 gives 3700 / 50 = 74.
		MyApplication.batteryLevel = level * 100 / scale;
	}
}
