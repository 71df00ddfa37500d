/*
 * Tests Bluetooth printing end to end with Robolectric shadows. A bonded device named POS-58 is
 * picked through the page bridge and BTPrinterActivity, saved, and reconnected at start. Text
 * written in GBK is read back from the shadow socket. Pushed orders are fetched from a
 * MockWebServer and printed, and normal orders are also reported back.
 */
package com.velvefen.customer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.widget.ListView;

import com.velvefen.customer.activities.MainActivity;
import com.velvefen.customer.btprint.BTPrinterActivity;
import com.velvefen.customer.btprint.BlueToothPrintManagerThread;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

public class PrintTest extends AppTest {
	private final MockWebServer server = new MockWebServer();

	@After
	public void tearDown() throws Exception {
		// The connection is static in BlueToothPrintManagerThread and would otherwise carry over
		// into the next test.
		BlueToothPrintManagerThread.disconnect();
		server.shutdown();
	}

	/** 手机上已配对的打印机 */
	private static void pairPrinter() {
		// The address and name match the row text asserted in pickPrinter.
		BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(printer).setName("POS-58");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
	}

	/** 在页面上选一台已配对的打印机 */
	private void pickPrinter() throws Exception {
		pairPrinter();
		start();
		// The bridge call queues an activity start; the next line takes that intent from the main
		// activity and builds the picker from it.
		bridge().startBa();
		ListView list = Robolectric.buildActivity(BTPrinterActivity.class, shadowOf(main).getNextStartedActivity()).setup().get().getListView();
		assertEquals("POS-58\n00:11:22:33:44:55", list.getAdapter().getItem(0));
		list.performItemClick(null, 0, 0);
		// Connecting runs on its own thread, and the toast it posts is the sign that connecting
		// has finished.
		await(() -> ShadowToast.getLatestToast() != null);
	}

	/** 打印机收到的字节 */
	private static String printed() throws Exception {
		// socket is private, so it is read by reflection from the live instance.
		Field socket = BlueToothPrintManagerThread.class.getDeclaredField("socket");
		socket.setAccessible(true);
		// The shadow socket exposes everything written to its output stream as this input stream.
		InputStream sink = shadowOf((BluetoothSocket) socket.get(BlueToothPrintManagerThread.getInstance())).getOutputStreamSink();
		// Waits for bytes because sendPrintData writes on a background thread.
		await(() -> sink.available() > 0);
		byte[] bytes = new byte[sink.available()];
		sink.read(bytes);
		// Decoded as GBK to match the encoding in LingDianPrint.sendPrintData.
		return new String(bytes, "GBK");
	}

	@Test
	public void pickedPrinterConnectsAndIsNamed() throws Exception {
		pickPrinter();
		assertEquals("已连接打印机：POS-58", ShadowToast.getTextOfLatestToast());
		assertEquals("POS-58", bridge().currentConnectedBTPrinter());
		assertEquals("00:11:22:33:44:55", RuntimeEnvironment.getApplication().getSharedPreferences("btprint", 0).getString("address", ""));
		// Destroying the activity must leave no printer connected.
		controller.pause().stop().destroy();
		assertFalse(BlueToothPrintManagerThread.isConnected());
	}

	@Test
	public void rememberedPrinterReconnectsAtStart() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("btprint", 0).edit().putString("address", "00:11:22:33:44:55").apply();
		pairPrinter();
		start();
		// Reconnection happens during start with no user action; the test waits for the thread to
		// finish connecting.
		await(BlueToothPrintManagerThread::isConnected);
		assertEquals("POS-58", bridge().currentConnectedBTPrinter());
	}

	@Test
	public void pagePrintsGbkTextAndHearsTheResult() throws Exception {
		pickPrinter();
		// "17" is the order id, echoed back in the page callback.
		bridge().printText("桌号：8", "17");
		await(() -> lastUrl().contains("getPrintInfo"));
		assertEquals("javascript:appback.getPrintInfo('17','true')", lastUrl());
		assertEquals("桌号：8", printed());
		// After a disconnect, a print reports 'false' and the printer name reads as empty.
		BlueToothPrintManagerThread.disconnect();
		bridge().printText("桌号：9", "18");
		await(() -> lastUrl().contains("'18'"));
		assertEquals("javascript:appback.getPrintInfo('18','false')", lastUrl());
		assertEquals("", bridge().currentConnectedBTPrinter());
	}

	@Test
	public void pushedOrderIsFetchedPrintedAndReported() throws Exception {
		// The first response carries the ticket text in "data" with code 1000; the second answers
		// the report request.
		server.enqueue(new MockResponse().setBody("{\"code\":1000,\"data\":\"订单 42\"}"));
		server.enqueue(new MockResponse().setBody("{}"));
		pointAt(server);
		pickPrinter();
		MainActivity.getOrderPrintInfo("42");
		await(() -> server.getRequestCount() == 2);
		// takeRequest returns requests in arrival order: the fetch first, then the report.
		assertEquals("/index/OrderPrint/getBluePrinterHtml?order_id=42", server.takeRequest().getPath());
		RecordedRequest report = server.takeRequest();
		assertEquals("/index/orderPrint/printerBack", report.getPath());
		// The report is a form body with the order id and state=2.
		assertEquals("order_id=42&state=2", report.getBody().readUtf8());
		assertEquals("订单 42", printed());
	}

	@Test
	public void cancelTicketPrintsWithoutReport() throws Exception {
		server.enqueue(new MockResponse().setBody("{\"code\":1000,\"data\":\"取消 42\"}"));
		pointAt(server);
		pickPrinter();
		MainActivity.getOrderCancelPrintInfo("42");
		// takeRequest blocks until the fetch arrives, so no await is needed here.
		assertEquals("/index/OrderPrint/getCancelBluetoothPrinterHtml?order_id=42", server.takeRequest().getPath());
		assertEquals("取消 42", printed());
		// A cancel ticket causes only the fetch; no report follows.
		assertEquals(1, server.getRequestCount());
	}
}
