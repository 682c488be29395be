/*
 * LE scan callback that hands each reported device to a new ScanThread, so registry and cache
 * updates run off the callback thread; rssi and the scan record are ignored.
 */
package com.ixreno;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class ScanCallback implements BluetoothAdapter.LeScanCallback {
	final BleClient reader;

	ScanCallback(BleClient bleClient) {
		this.reader = bleClient;
	}

	@Override
	public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
		ScanThread scanBluetoothDevice = new ScanThread(this, bluetoothDevice);
		scanBluetoothDevice.start();
	}
}
