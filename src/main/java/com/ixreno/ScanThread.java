package com.ixreno;

import android.bluetooth.BluetoothDevice;

import com.ixreno.protocol.DeviceScanner;

class ScanThread extends Thread {
	final ScanCallback owner;
	private final BluetoothDevice device;

	ScanThread(ScanCallback scanCallback, BluetoothDevice bluetoothDevice) {
		this.owner = scanCallback;
		this.device = bluetoothDevice;
	}

	@Override
	public void run() {
		DeviceScanner.addDevice(device);
		BleClient.cache.update(DeviceScanner.getDevices());
	}
}
