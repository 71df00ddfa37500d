/*
 * Facade the page uses for printing. printInit reconnects to the saved printer and
 * startBTPrinterActivity opens the picker. sendPrintData writes GBK text on a worker thread and
 * reports true or false to MainActivity.printCallBack on the UI thread, and printUninit drops the
 * connection. All connection state lives in BlueToothPrintManagerThread.
 */
package com.velvefen.customer.btprint;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.velvefen.customer.activities.MainActivity;

import java.nio.charset.Charset;

/**
 * 蓝牙打印控制
 */
public class LingDianPrint {
	private final Activity mActivity;

	public LingDianPrint(Activity activity) {
		mActivity = activity;
	}

	/** 重连上次选择的打印机（已配对的） */
	public void printInit() {
		// The address saved by BlueToothPrintManagerThread.run after the last successful
		// connection.
		String address = mActivity.getSharedPreferences("btprint", Context.MODE_PRIVATE).getString("address", "");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null && adapter.isEnabled()) {
			for (BluetoothDevice device : adapter.getBondedDevices()) {
				// Reconnects only to a device that is still bonded and matches the saved address;
				// with Bluetooth off, nothing happens.
				if (device.getAddress().equals(address)) {
					BlueToothPrintManagerThread.connect(device);
				}
			}
		}
	}

	/** 打开选择打印机的界面 */
	public void startBTPrinterActivity() {
		mActivity.startActivity(new Intent(mActivity, BTPrinterActivity.class));
	}

	/**
	 * 在后台线程打印文本（GBK编码），结果回调MainActivity.printCallBack
	 *
	 * @param printFrom 打印来源 0H5 1推送订单 2推送取消单
	 */
	public void sendPrintData(final String text, final int printFrom) {
		new Thread() {
			@Override
			public void run() {
				BlueToothPrintManagerThread thread = BlueToothPrintManagerThread.getInstance();
				// Short-circuits to false when there is no connection; write itself returns false
				// while still connecting or after a failure.
				final boolean isPrint = thread != null && thread.write(text.getBytes(Charset.forName("GBK")));
				// The result goes back through the activity's UI thread; PrintTest shows it ending
				// in appback.getPrintInfo('17','true').
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MainActivity.printCallBack(isPrint, printFrom);
					}
				});
			}
		}.start();
	}

	/** 关闭打印连接 */
	public void printUninit() {
		BlueToothPrintManagerThread.disconnect();
	}
}
