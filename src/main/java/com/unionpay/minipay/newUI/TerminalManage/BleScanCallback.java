/*
 * Receives each LE scan hit and hands it to AddBleDeviceRunnable on the activity's UI thread,
 * since the callback itself runs off that thread. Signal strength and scan record are ignored.
 */
package com.unionpay.minipay.newUI.TerminalManage;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class BleScanCallback implements BluetoothAdapter.LeScanCallback {
    final TerminalManageBTActivity activity;

    BleScanCallback(TerminalManageBTActivity activity) {
        this.activity = activity;
    }

    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.activity.runOnUiThread(new AddBleDeviceRunnable(this, device));
    }
}
