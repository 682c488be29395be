/*
 * On a Bluetooth ACL disconnect broadcast, marks the application not ready, clears the terminal
 * name and notifies the main handler with message code 4.
 */
package com.unionpay.minipay.newUI;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BtDisconnectReceiver extends BroadcastReceiver
{
    final HomeActivity activity;

    BtDisconnectReceiver (HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive (Context context, Intent intent) {
        if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
            activity.application.setReady (false);
            activity.application.setTerminalName ("");
            // The main handler may be unset; then only the two flags change.
            if (activity.application.getMainHandler() != null) {
                activity.application.getMainHandler().obtainMessage(4).sendToTarget();
            }
        }
    }
}
