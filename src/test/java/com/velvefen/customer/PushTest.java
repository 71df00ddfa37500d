/*
 * Drives the push receiver and topic subscription through a running MainActivity. push sends a
 * real broadcast with the given extras and returns the path of the first request it triggers. The
 * topic tests check the tags recorded on JPushInterface.tags and the values that come back after a
 * simulated application restart.
 */
package com.velvefen.customer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.velvefen.customer.activities.MainActivity;
import com.velvefen.customer.activities.PushSettingActivity;
import com.velvefen.customer.app.MyApplication;
import com.velvefen.customer.jpush.MyReceiver;
import com.velvefen.customer.utils.SharedPreferenceUtil;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class PushTest extends AppTest {

	/** 推送服务发来的广播 */
	private String push(String extra) throws Exception {
		// Uses a fresh server for each push and shuts it down before returning, so each test sees
		// only its own request.
		MockWebServer server = new MockWebServer();
		pointAt(server);
		// 手机的通知铃声
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Settings.System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo(1000, 0));
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		// The activity starts only after the default notification sound is registered with the
		// media player shadow and the ring volume is raised to 5, so the receiver's ringtone can
		// play.
		start();
		// setPackage limits delivery to the app's own receivers, MyReceiver among them.
		main.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage(main.getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, extra));
		// Waits for the fetch that MyReceiver starts through MainActivity.
		await(() -> server.getRequestCount() > 0);
		String path = server.takeRequest().getPath();
		server.shutdown();
		return path;
	}

	@Test
	public void orderPushRingsTellsThePageAndFetchesTheOrderUntilTouched() throws Exception {
		assertEquals("/index/OrderPrint/getBluePrinterHtml?order_id=42", push("{\"order_id\":\"42\",\"type\":\"print\"}"));
		// callBackJs runs before the fetch, so the page has been notified by the time push
		// returns.
		assertEquals("javascript:appback.handlePushNotify('42')", lastUrl());
		assertTrue(MyReceiver.mRingtone.isPlaying());
		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN on the page stops the looping sound.
		MainActivity.webView.getView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertFalse(MyReceiver.mRingtone.isPlaying());
	}

	@Test
	public void cancelPushAsksForTheCancelTicket() throws Exception {
		assertEquals("/index/OrderPrint/getCancelBluetoothPrinterHtml?order_id=42", push("{\"order_id\":\"42\",\"type\":\"cancel\"}"));
	}

	@Test
	public void subscribedTopicsSetTagsAndSurviveARestart() {
		start();
		bridge().subscribeTopics(new String[]{"店A", "店B"}, "13800000000");
		// The tags equal the set of topics sent.
		assertEquals(Set.of("店A", "店B"), JPushInterface.tags);
		// Clearing the fields and rerunning onCreate shows that the values come back from
		// preferences, in the bracketed form PushSettingActivity parses.
		MyApplication.topics = MyApplication.userTel = "";
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals("[店A, 店B]", MyApplication.topics);
		assertEquals("13800000000", MyApplication.userTel);
		// A null list clears both the tags and the saved topics string.
		bridge().unsubscribeTopics(null);
		assertTrue(JPushInterface.tags.isEmpty());
		assertEquals("", SharedPreferenceUtil.getString("topics"));
	}

	@Test
	public void settingsScreenTicksSubscribedTopicsAndResetsTags() {
		start();
		bridge().subscribeTopics(new String[]{"店A"}, "13800000000");
		bridge().presentPushSettingVC(new String[]{"店A", "店B"});
		// presentPushSettingVC starts PushSettingActivity with the given names, and its intent is
		// built into the real activity here.
		PushSettingActivity settings = Robolectric.buildActivity(PushSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The content frame's first child is the vertical layout built in onCreate, with one box
		// per name in extra order.
		LinearLayout boxes = (LinearLayout) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
		CheckBox a = (CheckBox) boxes.getChildAt(0);
		CheckBox b = (CheckBox) boxes.getChildAt(1);
		// 店A is ticked because it was subscribed just before; 店B is not.
		assertTrue(a.isChecked());
		assertFalse(b.isChecked());
		// One click calls subscribe with both topics, listed in tick order.
		b.performClick();
		assertEquals(Set.of("店A", "店B"), JPushInterface.tags);
		assertEquals("[店A, 店B]", SharedPreferenceUtil.getString("topics"));
	}
}
