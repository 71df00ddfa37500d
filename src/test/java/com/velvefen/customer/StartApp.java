/*
 * A launch example run as a Robolectric test. It builds StartActivity, takes the activity intent
 * it starts and builds MainActivity from that intent. It then prints the activity name, the first
 * loaded URL and the class registered as the lingdian JavaScript interface.
 */
package com.velvefen.customer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velvefen.customer.activities.MainActivity;
import com.velvefen.customer.activities.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** 启动示例（不在测试里跑）：Robolectric作主机，从启动页进入主活动，打印页面和JS桥 */
public class StartApp extends AppTest {

	@Test
	public void launch() {
		Intent next = shadowOf(Robolectric.buildActivity(StartActivity.class).setup().get()).getNextStartedActivity();
		main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		System.out.println("StartActivity -> " + main.getLocalClassName());
		System.out.println("page loaded: " + lastUrl());
		System.out.println("bridge: lingdian = " + shadowOf(page()).getJavascriptInterface("lingdian").getClass().getName());
	}
}
