/*
 * Runs off the UI thread to connect BluetoothLeManager to the chosen MAC, then reads the terminal
 * serial number through a new BtDeviceManager stored on the activity. The outcome goes to the
 * activity's connectHandler. It sends message 8 with the serial when the read succeeds, 9 after
 * starting connectAsync when the read returned null, and 10 when the connect failed.
 */
package com.unionpay.minipay.newUI.TerminalManage;

import com.unionpay.minipay.device.BtDeviceManager;
import com.unionpay.minipay.newUI.AppLogger;

class TerminalIdRunnable implements Runnable {
    final ScanListItemClickListener scanListener;

    TerminalIdRunnable(ScanListItemClickListener listener) {
        this.scanListener = listener;
    }

    public void run() {
        boolean connectionSuccess = this.scanListener.activity.app.getBluetoothLeManager().connect(this.scanListener.activity.macAddress);
        if (connectionSuccess) {
            try {
                // Fixed 3-second pause between a successful connect and the first serial read.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.scanListener.activity.terminalInfo = new BtDeviceManager(this.scanListener.activity, this.scanListener.activity.resultHandler, this.scanListener.activity.app.getBluetoothLeManager());
            String terminalId = this.scanListener.activity.terminalInfo.readSerialNo();
            AppLogger.info("termId", terminalId + "");
            if (terminalId != null) {
                this.scanListener.activity.app.setSessionToken(terminalId);
                // The value sent with message 8 is read back from the app's session token rather
                // than taken from the local variable.
                String terminalNo = this.scanListener.activity.app.getSessionToken();
                this.scanListener.activity.connectHandler.obtainMessage(8, terminalNo).sendToTarget();
            } else {
                this.scanListener.activity.terminalInfo.connectAsync();
                this.scanListener.activity.connectHandler.obtainMessage(9).sendToTarget();
            }
        } else {
            this.scanListener.activity.connectHandler.obtainMessage(10).sendToTarget();
        }
    }
}
