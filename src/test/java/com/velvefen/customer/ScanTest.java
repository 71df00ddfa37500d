/*
 * Covers two bridge features. A QR scan is launched for a result: its text reaches the page with
 * quotes escaped, and a cancel leaves the page untouched. An image download is saved to the
 * Pictures folder, with a toast for success and one for failure.
 */
package com.velvefen.customer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.zbar.lib.CaptureActivity;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ScanTest extends AppTest {

	@Test
	public void scannedTextReachesThePageAndCancelSendsNothing() {
		start();
		// "onScan" names the page callback that is passed back along with the result.
		bridge().TwodimensionalCodeScan("onScan");
		Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		shadowOf(main).receiveResult(scan, Activity.RESULT_CANCELED, null);
		// A cancel makes no JavaScript call, so the last load is still the start page.
		assertEquals("https://shop.example/", lastUrl());
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("scan_result", "A'1"));
		// The single quote in A'1 is backslash-escaped so the javascript: URL's string literal
		// stays intact.
		assertEquals("javascript:appback.setCodeScanValue('A\\'1','onScan')", lastUrl());
	}

	@Test
	public void downloadedImageIsSavedToPictures() throws Exception {
		MockWebServer server = new MockWebServer();
		// Only the exact bytes matter; the test compares them after saving without interpreting
		// them.
		byte[] image = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
		server.enqueue(new MockResponse().setBody(new Buffer().write(image)));
		// The second response is a 404, so the second download must fail.
		server.enqueue(new MockResponse().setResponseCode(404));
		start();
		bridge().imageDownload(server.url("/a.jpg").toString());
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
		File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		// Only one file exists at this point, because the failed download writes nothing.
		assertArrayEquals(image, Files.readAllBytes(saved[0].toPath()));
		bridge().imageDownload(server.url("/b.jpg").toString());
		// Waits for the second toast, since the first stays the latest until then.
		await(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast());
		server.shutdown();
	}
}
