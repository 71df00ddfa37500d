/*
 * Keeps at most one printer connection, held in a static instance. connect closes the old
 * connection, then creates and starts a new thread. run opens an RFCOMM socket to the device,
 * saves its address under "btprint"/"address" on success, and posts a success or failure toast to
 * the main thread. write and close share the out stream, and a null out means "not connected".
 */
package com.velvefen.customer.btprint;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.velvefen.customer.app.MyApplication;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 蓝牙打印机连接线程：以串口（SPP）连接打印机，连接成功后供打印写数据
 */
public class BlueToothPrintManagerThread extends Thread {
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * Replaced by connect and cleared by disconnect, both synchronized on the class.
	 */
	private static BlueToothPrintManagerThread instance; // 当前的连接

	private final BluetoothDevice device;
	private BluetoothSocket socket;
	/**
	 * Non-null only from a successful connect until close; isConnected and write use it as the
	 * connected flag.
	 */
	private OutputStream out;

	private BlueToothPrintManagerThread(BluetoothDevice device) {
		this.device = device;
	}

	/** 已连接 */
	public static boolean isConnected() {
		// Stays false while run is still connecting, because out is set only after socket.connect
		// returns.
		return instance != null && instance.out != null;
	}

	public static BlueToothPrintManagerThread getInstance() {
		return instance;
	}

	public String getConnectedDeviceName() {
		return device.getName();
	}

	/** 连接打印机（先断开当前的） */
	public static synchronized void connect(BluetoothDevice device) {
		// Closing first drops the previous socket, so two printers are not held at once.
		disconnect();
		instance = new BlueToothPrintManagerThread(device);
		instance.start();
	}

	/** 断开连接 */
	public static synchronized void disconnect() {
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}

	@Override
	public void run() {
		boolean connected;
		try {
			// The blocking connect runs on this thread, not on the caller's.
			socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
			out = socket.getOutputStream();
			connected = true;
			// 记住打印机，下次启动时重连
			MyApplication.getInstance().getSharedPreferences("btprint", Context.MODE_PRIVATE).edit()
					.putString("address", device.getAddress()).apply();
		} catch (IOException | SecurityException e) {
			// Clears out and closes any half-opened socket, so isConnected stays false.
			close();
			connected = false;
		}
		final String hint = (connected ? "已连接打印机：" : "连接打印机失败：") + device.getName();
		// Toasts must be shown on the main looper, and this code runs on the connection thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MyApplication.getInstance(), hint, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 写数据到打印机（未连接则不写），失败则断开 */
	synchronized boolean write(byte[] data) {
		// Covers both "still connecting" and "closed after a failure".
		if (out == null) {
			return false;
		}
		try {
			out.write(data);
			out.flush();
			return true;
		} catch (IOException e) {
			// A failed write drops the connection; later writes return false until connect is
			// called again.
			close();
			return false;
		}
	}

	private synchronized void close() {
		out = null;
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
