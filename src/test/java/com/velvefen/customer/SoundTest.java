/*
 * Tests the bridge's sound and notification calls, with SoundPool replaced by a shadow that
 * records the loop value passed to play and the stream passed to stop. The shadow's play always
 * returns stream 7. A later stop of 7 therefore shows that the stream ID from play was kept and
 * reused. The main looper is idled before each check.
 */
package com.velvefen.customer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.SoundPool;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSoundPool;

@Config(shadows = SoundTest.StopShadowSoundPool.class)
public class SoundTest extends AppTest {

	/** 记下SoundPool.stop停掉的流 */
	@Implements(SoundPool.class)
	public static class StopShadowSoundPool extends ShadowSoundPool {
		/**
		 * These fields are static so the test can read them without the shadow instance. Because
		 * they outlive a single test, stopped is reset before it is checked.
		 */
		static int loop, stopped;

		@Implementation
		protected int play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate) {
			StopShadowSoundPool.loop = loop;
			// A fixed stream ID for stopSound to pass back.
			return 7;
		}

		@Implementation
		protected void stop(int streamID) {
			stopped = streamID;
		}
	}

	@Test
	public void playSoundLoopsAsAskedAndStopSoundStopsIt() {
		start();
		bridge().playSound("", 1);
		shadowOf(Looper.getMainLooper()).idle();
		// SoundPool's loop counts extra repeats: a count of 1 gives 0, while playSound() with no
		// arguments gives -1, which loops forever.
		assertEquals(0, StopShadowSoundPool.loop);
		bridge().playSound();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, StopShadowSoundPool.loop);
		StopShadowSoundPool.stopped = 0;
		bridge().stopSound();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, StopShadowSoundPool.stopped);
	}

	@Test
	public void notifyPostsTitleAndContentUntilCancelled() {
		start();
		ShadowNotificationManager notifications = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
		bridge().sendNotify("新订单", "8号桌", "", 500, false);
		shadowOf(Looper.getMainLooper()).idle();
		// False as the last argument leaves FLAG_INSISTENT clear. True sets it, so the sound
		// repeats until the notification is cancelled or opened.
		assertEquals(0, notifications.getNotification(2004).flags & Notification.FLAG_INSISTENT);
		bridge().sendNotify("新订单", "9号桌", "", 500, true);
		shadowOf(Looper.getMainLooper()).idle();
		Notification notification = notifications.getNotification(2004);
		assertEquals("新订单", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("9号桌", notification.extras.getString(Notification.EXTRA_TEXT));
		assertNotEquals(0, notification.flags & Notification.FLAG_INSISTENT);
		bridge().cancelNotify();
		shadowOf(Looper.getMainLooper()).idle();
		// cancelNotify removes it, so nothing remains posted under that ID.
		assertNull(notifications.getNotification(2004));
	}
}
