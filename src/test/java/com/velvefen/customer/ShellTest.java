package com.velvefen.customer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velvefen.customer.activities.MainActivity;
import com.velvefen.customer.activities.StartActivity;
import com.velvefen.customer.services.Notifiservice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ShellTest extends AppTest {

	@Test
	public void launcherOpensThePage() {
		StartActivity startActivity = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next = shadowOf(startActivity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		start();
		assertEquals("https://shop.example/", lastUrl());
		assertNotNull(bridge());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(page()).getWebViewClient().onPageFinished(page(), "https://shop.example/");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(Notifiservice.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}
}
