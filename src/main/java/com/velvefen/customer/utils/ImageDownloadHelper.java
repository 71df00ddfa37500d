/*
 * Downloads one URL with OkHttp on a background thread and writes the body to a new timestamped
 * JPEG in the public Pictures folder. It then asks the media scanner to index the file and posts a
 * success or failure toast on the main thread.
 */
package com.velvefen.customer.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载图片保存到手机相册
 */
public class ImageDownloadHelper {
	private final Context mContext;
	private final String mUrl;

	public ImageDownloadHelper(Context context, String url) {
		// Keeps the application context, so the helper holds no activity during the download.
		mContext = context.getApplicationContext();
		mUrl = url;
	}

	/** 在后台线程下载，完成后提示是否保存成功 */
	public void startDownload() {
		new Thread() {
			@Override
			public void run() {
				final boolean saved = save();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext, saved ? "图片已保存到相册" : "图片保存失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}.start();
	}

	private boolean save() {
		// try-with-resources closes the response on every path; a malformed URL throws
		// IllegalArgumentException, which is caught below.
		try (Response response = new OkHttpClient().newCall(new Request.Builder().url(mUrl).build()).execute()) {
			// Non-2xx answers, such as 404, report failure and write nothing.
			if (!response.isSuccessful()) {
				return false;
			}
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			// The result is ignored: an existing folder is fine, and a real failure shows up as an
			// IOException when the file is opened.
			dir.mkdirs();
			// The millisecond timestamp keeps file names distinct for downloads in different
			// milliseconds.
			File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
			try (OutputStream out = new FileOutputStream(file)) {
				// The whole body is read into memory before it is written.
				out.write(response.body().bytes());
			}
			// 通知相册
			MediaScannerConnection.scanFile(mContext, new String[]{file.getPath()}, null, null);
			return true;
		} catch (IOException | IllegalArgumentException e) {
			return false;
		}
	}
}
