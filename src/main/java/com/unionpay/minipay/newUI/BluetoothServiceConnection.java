/*
 * Receives the bound BLE service, stores it on the application, and wires it to the application's
 * Bluetooth handler and card manager; on disconnect only the application's reference is cleared.
 */
package com.unionpay.minipay.newUI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.unionpay.minipay.newUI.TerminalManage.bt.LocalBinder;

class BluetoothServiceConnection implements ServiceConnection
{
    final CommonApplication app;

    BluetoothServiceConnection (CommonApplication app) {
        this.app = app;
    }

    @Override
    public void onServiceConnected (ComponentName componentName, IBinder service) {
        app.bluetoothLeService = ((LocalBinder) service).getService ();
        // A failed initialize is only logged; the handler and the card manager are still wired to
        // the service.
        if (!app.bluetoothLeService.initialize ()) {
            AppLogger.error ("bt list", "Unable to initialize Bluetooth");
        }
        app.bluetoothLeService.setHandler (app.bluetoothHandler);
        app.cardManager.setBleService (app.bluetoothLeService);
    }

    @Override
    public void onServiceDisconnected (ComponentName componentName) {
        app.bluetoothLeService = null;
    }
}
