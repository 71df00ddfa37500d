/*
 * Started service that moves itself to the foreground with an ongoing, low-importance notification
 * on channel "service". It asks to be restarted if killed and offers no binding.
 */
package com.velvefen.customer.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.velvefen.customer.R;
import com.velvefen.customer.utils.Global;

/**
 * 常驻服务：前台通知保持应用在后台运行，推送的订单照常打印
 */
public class Notifiservice extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Notification channels exist from API 26 on; creating an existing channel again does not
		// duplicate it, so repeated starts cause no problem.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.createNotificationChannel(new NotificationChannel("service", "后台运行", NotificationManager.IMPORTANCE_LOW));
		}
		// Uses notification id 1; the builder's channel id must match the channel created above.
		startForeground(1, new NotificationCompat.Builder(this, "service")
				.setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle(Global.appName)
				.setContentText("正在后台运行，接收订单")
				.setOngoing(true)
				.build());
		// START_STICKY asks the system to recreate the service after it has been killed.
		return START_STICKY;
	}
}
