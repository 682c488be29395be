/*
 * Binder for in-process clients: getService returns the BluetoothLeService instance itself for
 * direct method calls.
 */
package com.unionpay.minipay.newUI.TerminalManage.bt;

import android.os.Binder;

public class LocalBinder extends Binder {
    final BluetoothLeService service;
    public LocalBinder(BluetoothLeService service) {
        this.service = service;
    }

    public BluetoothLeService getService() {
        return this.service;
    }
}
