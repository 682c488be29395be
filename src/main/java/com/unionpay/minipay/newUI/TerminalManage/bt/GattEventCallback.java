/*
 * Receives GATT client events for BluetoothLeService and writes the results back into that
 * service's fields. Notifications and successful reads feed handleCharacteristicData. A connect
 * sets connectionState 3 and starts service discovery. Successful discovery stores the
 * characteristics and wakes the thread waiting in connect. A disconnect sets connectionState 4 and
 * reports it.
 */
package com.unionpay.minipay.newUI.TerminalManage.bt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.unionpay.minipay.newUI.AppLogger;

class GattEventCallback extends BluetoothGattCallback {
    final BluetoothLeService service;
    GattEventCallback(BluetoothLeService service) {
        this.service = service;
    }

    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        this.service.handleCharacteristicData("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
        System.out.print("==== onCharacteristicChanged");
    }

    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        System.out.print("==== onCharacteristicRead");
        // Status 0 is GATT_SUCCESS; failed reads are ignored.
        if (status == 0) {
            this.service.handleCharacteristicData("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
        }
    }

    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        System.out.print("==== onCharacteristicWrite");
    }

    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        System.out.print("==== onConnectionStateChange");
        // 2 and 0 are the platform's connected and disconnected profile states; other states, such
        // as connecting, change nothing.
        if (newState == 2) {
            this.service.connectionState = 3;
            this.service.broadcastAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
            AppLogger.info(BluetoothLeService.TAG, "Connected to GATT server.");
            // Service discovery is started inside the log call, so removing that line would also
            // stop discovery.
            AppLogger.info(BluetoothLeService.TAG, "Attempting to start service discovery:" + this.service.bluetoothGatt.discoverServices());
        } else if (newState == 0) {
            this.service.connectionState = 4;
            AppLogger.info(BluetoothLeService.TAG, "Disconnected from GATT server.");
            this.service.broadcastState(this.service.connectionState);
            this.service.broadcastAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        }
    }

    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        System.out.print("==== onDescriptorWrite");
    }

    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == 0) {
            this.service.findCharacteristics(gatt);
            synchronized (this.service.connectionLock) {
                // Notifying under the same lock releases connect's 5-second wait early.
                this.service.connectionLock.notify();
            }
            return;
        }
        // On failure nothing is notified, so connect waits out its full 5 s.
        AppLogger.warn(BluetoothLeService.TAG, "onServicesDiscovered received: " + status);
        System.out.println("onServicesDiscovered received: " + status);
    }
}
