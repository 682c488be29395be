/*
 * Adds one BLE scan result to the activity's scanned-device list, but only while a scan is running
 * and only for device names starting with "CUP". The item text is the name, a newline, the address
 * and a "_ble" suffix, which is the format the list click listeners later cut the MAC out of.
 */
package com.unionpay.minipay.newUI.TerminalManage;

import android.bluetooth.BluetoothDevice;

class AddBleDeviceRunnable implements Runnable {
    final BleScanCallback scanCallback;
    private final BluetoothDevice device;

    AddBleDeviceRunnable(BleScanCallback scanCallback, BluetoothDevice device) {
        this.scanCallback = scanCallback;
        this.device = device;
    }

    public void run() {
        if (this.scanCallback.activity.scanning) {
            String deviceName = this.device.getName();
            if (deviceName != null && deviceName.startsWith("CUP")) {
                String newItem = new StringBuilder(String.valueOf(this.device.getName())).append("\n").append(this.device.getAddress()).append("_ble").toString();
                int count = this.scanCallback.activity.scannedAdapter.getCount();
                int n = 0;
                // skip devices already in the list
                while (n < count) {
                    // Scan callbacks repeat for the same device, so an exact text match against
                    // every existing item prevents a second entry.
                    if (newItem.equals(this.scanCallback.activity.scannedAdapter.getItem(n).toString())) {
                        return;
                    }
                    n++;
                }
                this.scanCallback.activity.scannedAdapter.addDevice(newItem);
            }
        }
    }
}
