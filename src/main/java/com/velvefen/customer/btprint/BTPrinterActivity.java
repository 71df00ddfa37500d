/*
 * Lists the bonded Bluetooth devices as "name\naddress" rows; a tap hands the matching device to
 * BlueToothPrintManagerThread.connect and closes the screen.
 */
package com.velvefen.customer.btprint;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择蓝牙打印机：列出已配对的设备，点选即连接
 */
public class BTPrinterActivity extends ListActivity {
	/**
	 * Kept parallel to the adapter's rows: row n is devices.get(n), which onListItemClick relies
	 * on.
	 */
	private final List<BluetoothDevice> devices = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择蓝牙打印机");
		List<String> names = new ArrayList<>();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// With no adapter, or with Bluetooth off, the list stays empty.
		if (adapter != null && adapter.isEnabled()) {
			for (BluetoothDevice device : adapter.getBondedDevices()) {
				devices.add(device);
				names.add(device.getName() + "\n" + device.getAddress());
			}
		}
		setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		BlueToothPrintManagerThread.connect(devices.get(position));
		// Closes without waiting for the connection; its result appears later as a toast from the
		// connection thread.
		finish();
	}
}
