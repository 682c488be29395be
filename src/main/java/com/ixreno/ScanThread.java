/*
 * Thread that records one scanned device in DeviceRegistry and refreshes the shared BleClient
 * cache from the whole registry list. Threads for different results may run at once, and
 * BleClient.cache must already be set.
 */
package com.ixreno;

import android.bluetooth.BluetoothDevice;

import com.ixreno.transport.util.DeviceRegistry;

class ScanThread extends Thread {
	final ScanCallback owner;
	private final BluetoothDevice device;

	ScanThread(ScanCallback scanCallback, BluetoothDevice bluetoothDevice) {
		this.owner = scanCallback;
		this.device = bluetoothDevice;
	}

	@Override
	public void run() {
		DeviceRegistry.add(device);
		BleClient.cache.update(DeviceRegistry.getDevices());
	}
}
