/*
 * Starts a connection to a device tapped in the paired list. It shows the progress dialog, stops
 * discovery, cuts the MAC out of the row text, records the row text on the app, and hands off to
 * the activity's connectDevice with a BLE flag.
 */
package com.unionpay.minipay.newUI.TerminalManage;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.unionpay.minipay.app.R;
import com.unionpay.minipay.newUI.AppLogger;

class PairedListItemClickListener implements AdapterView.OnItemClickListener {
    final TerminalManageBTActivity activity;

    PairedListItemClickListener(TerminalManageBTActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        boolean isBleDevice;
        AppLogger.info("bt list", "BT device selected for connection...");
        this.activity.progressDialog.show();
        this.activity.bluetoothAdapter.cancelDiscovery();
        String deviceInfo = ((TextView) view.findViewById(R.id.tv_bt_paired_list_item_deviceName)).getText().toString();
        AppLogger.info("bt list", "BT Address info:" + deviceInfo);
        // Rows ending in "_ble" carry the 17-character MAC just before that suffix, so
        // "CUP020\nAA:BB:CC:DD:EE:FF_ble" is cut from length-21 to length-4. Other rows end with
        // the MAC itself, and shorter text throws.
        if (deviceInfo.substring(deviceInfo.length() - 4).contains("_ble")) {
            this.activity.macAddress = deviceInfo.substring(deviceInfo.length() - 21, deviceInfo.length() - 4);
            isBleDevice = true;
        } else {
            this.activity.macAddress = deviceInfo.substring(deviceInfo.length() - 17);
            isBleDevice = false;
        }
        AppLogger.info("bt list", "BT MAC Address:" + this.activity.macAddress);
        this.activity.app.setDeviceInfo(deviceInfo);
        this.activity.connectDevice(isBleDevice);
    }
}
