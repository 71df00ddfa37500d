/*
 * Shared Robolectric base for the tests. start builds and sets up MainActivity, while page and
 * bridge reach the WebView inside MainActivity.webView and its "lingdian" JavaScript interface.
 * pointAt redirects every OkHttpUtils request to a MockWebServer. await polls a condition while
 * draining the main looper, so results posted by background threads get delivered.
 */
package com.velvefen.customer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.velvefen.customer.activities.MainActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockWebServer;

/** 测试的共用部分：页面（X5里的系统WebView）、桥和等待后台线程 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ActivityController<MainActivity> controller;
	protected MainActivity main;

	protected MainActivity start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return main = controller.get();
	}

	protected static WebView page() {
		// MainActivity.webView is static and set during start, so start must be called first.
		return (WebView) MainActivity.webView.getView();
	}

	protected static MainActivity.WebAppInterface bridge() {
		return (MainActivity.WebAppInterface) shadowOf(page()).getJavascriptInterface("lingdian");
	}

	protected static String lastUrl() {
		return shadowOf(page()).getLastLoadedUrl();
	}

	/** 打印服务等主机指向本机的server */
	protected static void pointAt(MockWebServer server) {
		// Rewrites scheme, host and port but keeps path and query, so tests can assert real paths
		// such as /index/OrderPrint/getBluePrinterHtml?order_id=42.
		OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
				.url(chain.request().url().newBuilder().scheme("http").host(server.getHostName()).port(server.getPort()).build()).build())).build());
	}

	/** 等后台线程的结果回到主线程 */
	protected static void await(Callable<Boolean> done) throws Exception {
		// Runs up to 500 rounds of 20 ms, about 10 seconds; on timeout it returns without failing
		// and leaves the next assertion to fail.
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
