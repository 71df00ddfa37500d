/*
 * Robolectric tests that drive the customer shell's launch, web page, JavaScript bridge and
 * lifecycle through helpers inherited from AppTest. Every test but the first calls start(). Each
 * then reaches the WebView through page(), the bridge through bridge() and the last loaded URL
 * through lastUrl(), and fires WebView client callbacks, broadcasts or key events by hand. Before
 * some assertions the main looper is idled so that posted work has run. Toasts, dialogs and
 * started activities are read back from Robolectric shadows, which keep the latest one recorded.
 */
package com.velvefen.customer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebViewClient;

import com.velvefen.customer.activities.MainActivity;
import com.velvefen.customer.activities.StartActivity;
import com.velvefen.customer.model.LogEvent;
import com.velvefen.customer.services.Notifiservice;
import com.velvefen.customer.utils.CommonUtils;
import com.velvefen.customer.utils.Global;
import com.velvefen.customer.utils.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShellTest extends AppTest {

	@Test
	public void launcherOpensThePageWithSavedStatusBarColor() {
		// The colour is saved before the launch, so MainActivity has to read it back from
		// preferences when it starts. "#FF0000" parses to Color.RED, which the status bar check
		// below expects.
		SharedPreferenceUtil.putString("status_bar_color", "#FF0000");
		StartActivity startActivity = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The intent that StartActivity starts is reused to build MainActivity, so any extras it
		// carries reach the activity as they would in a real launch.
		Intent next = shadowOf(startActivity).getNextStartedActivity();
		main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals("https://shop.example/", lastUrl());
		assertNotNull(bridge());
		assertEquals(Color.RED, main.getWindow().getStatusBarColor());
		// The launch must also start Notifiservice, and the shadow application records the service
		// it was asked to start.
		assertEquals(Notifiservice.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		// A dialog is showing while the first page loads. Calling onPageFinished by hand, as
		// WebView would, must dismiss it.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(page()).getWebViewClient().onPageFinished(page(), "https://shop.example/");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void loadErrorReloadsHttpThenRestarts() {
		start();
		WebViewClient client = shadowOf(page()).getWebViewClient();
		// -2 is WebViewClient.ERROR_HOST_LOOKUP. After the first failure on the https address, the
		// page should fall back to the same host over http.
		client.onReceivedError(page(), -2, "failed", "https://shop.example/");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://shop.example/", lastUrl());
		// A second failure, now on the http address, should give up instead: the app restarts
		// through StartActivity with ismainreset set and finishes this activity.
		client.onReceivedError(page(), -2, "failed", "http://shop.example/");
		shadowOf(Looper.getMainLooper()).idle();
		Intent restart = shadowOf(main).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue(restart.getBooleanExtra("ismainreset", false));
		assertTrue(main.isFinishing());
	}

	@Test
	public void lostNetworkHintsOnceInAWhile() {
		start();
		// Clearing the active network makes each connectivity broadcast report that there is no
		// connection.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		main.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		// Two broadcasts in a row give only one toast. The hint is throttled, and the clock is not
		// advanced between the two broadcasts.
		main.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Global.netDisconnectHint, ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void telLinksDialAndBrowserOpens() {
		start();
		// A tel: link is taken over by the app (true) and opens the dialer with the same URI.
		assertTrue(shadowOf(page()).getWebViewClient().shouldOverrideUrlLoading(page(), "tel:10086"));
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		// Links on the shop host stay in the WebView (false). Links to other hosts are handed to
		// an outside ACTION_VIEW.
		assertFalse(shadowOf(page()).getWebViewClient().shouldOverrideUrlLoading(page(), "https://shop.example/a"));
		assertTrue(shadowOf(page()).getWebViewClient().shouldOverrideUrlLoading(page(), "https://other.example/"));
		assertEquals("https://other.example/", shadowOf(main).getNextStartedActivity().getDataString());
		List<Boolean> located = new ArrayList<>();
		// The callback records each allow flag. Location is never granted to another origin, but
		// it is granted to the shop origin.
		shadowOf(page()).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://other.example/", (origin, allow, retain) -> located.add(allow));
		assertFalse(located.contains(true));
		shadowOf(page()).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://shop.example/", (origin, allow, retain) -> located.add(allow));
		assertTrue(located.contains(true));
		// tuneUpBrowser opens even a shop URL outside the app, as ACTION_VIEW.
		bridge().tuneUpBrowser("https://shop.example/b");
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://shop.example/b", view.getDataString());
	}

	@Test
	public void chosenFileGoesBackToThePage() {
		start();
		// A one-slot array lets the lambda store its result, because locals captured by a lambda
		// must be effectively final.
		Uri[][] chosen = new Uri[1][];
		ValueCallback<Uri[]> callback = value -> chosen[0] = value;
		assertTrue(shadowOf(page()).getWebChromeClient().onShowFileChooser(page(), callback, null));
		Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
		Uri file = Uri.parse("content://files/1");
		// receiveResult delivers the picked file to the activity's onActivityResult. That method
		// must hand it to the pending callback as a one-element array.
		shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
		assertArrayEquals(new Uri[]{file}, chosen[0]);
	}

	@Test
	public void alertAndConfirmAreNativeDialogs() {
		start();
		// The JsResult gets a no-op receiver, so its confirm or cancel outcome can be read back
		// with getResult.
		JsResult alert = new JsResult(result -> {});
		assertTrue(shadowOf(page()).getWebChromeClient().onJsAlert(page(), "", "已保存", alert));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("已保存", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(alert.getResult());
		JsResult confirm = new JsResult(result -> {});
		shadowOf(page()).getWebChromeClient().onJsConfirm(page(), "", "删除吗", confirm);
		// On the confirm dialog the neutral button is the one that cancels, so the result is
		// false.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(confirm.getResult());
	}

	@Test
	public void backKeyGoesBackThenAsksTwiceToExit() {
		start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// While the page has history, the back key goes back inside the WebView.
		shadowOf(page()).setCanGoBack(true);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, shadowOf(page()).getGoBackInvocations());
		shadowOf(page()).setCanGoBack(false);
		// With no history, the first press only warns. The clock is not advanced, so the next
		// press lands inside the exit window and finishes the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void bridgeBasics() {
		start();
		bridge().showToast("你好");
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
		// cutText puts the text in the clipboard as the first clip item and confirms it with a
		// toast.
		bridge().cutText("ABC123");
		assertEquals("ABC123", ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
		assertEquals("velvefen", bridge().oemCode());
		assertFalse(bridge().isBGRun());
		// The colour is painted on the bar and also stored under the key the launcher test reads,
		// so it survives a restart.
		bridge().setStatusBarColor("#00FF00");
		assertEquals(Color.GREEN, main.getWindow().getStatusBarColor());
		assertEquals("#00FF00", SharedPreferenceUtil.getString("status_bar_color"));
	}

	@Test
	public void callbacksReachThePage() {
		start();
		// Both calls reach the page as javascript: URLs that call appback methods. getBackExtra is
		// static and quotes its argument.
		MainActivity.getBackExtra("x");
		assertEquals("javascript:appback.getBackExtra('x')", lastUrl());
		main.pressBack();
		assertEquals("javascript:appback.pressBack()", lastUrl());
	}

	@Test
	public void logRowSavedAtExitAndOldDaysDeletedAtStart() {
		// A row with a long-past date is saved before launch. Starting the app must delete it as
		// an old day.
		LogEvent old = new LogEvent();
		old.setDate("2000-01-01");
		old.save();
		start();
		// Battery level 30 on a scale of 200 is 30 * 100 / 200 = 15 percent, which is the
		// phoneBattery value the saved row must hold.
		main.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 200));
		shadowOf(Looper.getMainLooper()).idle();
		// Running the lifecycle through to onDestroy makes the app write its exit row.
		controller.pause().stop().destroy();
		// Exactly one row, dated today, shows both that the old row was removed and that a single
		// exit row was added.
		try (Cursor rows = main.openOrCreateDatabase("litepal.db", 0, null).rawQuery("SELECT date, event, phoneBattery FROM LogEvent", null)) {
			assertEquals(1, rows.getCount());
			rows.moveToFirst();
			assertEquals(CommonUtils.getDate(), rows.getString(0));
			assertEquals("MainActivity onDestroy", rows.getString(1));
			assertEquals(15, rows.getInt(2));
		}
	}
}
