/*
 * Listens for incoming RFCOMM connections on the SPP UUID for a BluetoothManager and passes each
 * accepted socket to its connected method. The loop runs until the manager's shared state reaches
 * 3, the value connected sets, or until accept fails, in which case state becomes 4. Closing the
 * server socket through cancel makes a blocked accept throw, which ends the loop the same way.
 */
package com.unionpay.minipay.newUI.TerminalManage.bt;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.unionpay.minipay.newUI.AppLogger;

import java.io.IOException;

class AcceptThread extends Thread {
    final BluetoothManager service;
    private final BluetoothServerSocket serverSocket;

    public AcceptThread(BluetoothManager service) {
        this.service = service;
        BluetoothServerSocket tmp = null;
        try {
            tmp = service.bluetoothAdapter.listenUsingRfcommWithServiceRecord("MinipayBluetoothChat", BluetoothManager.sppUuid);
        } catch (IOException e) {
            AppLogger.error("MinipayBluetoothService", "listen() failed", e);
        }
        // Null when listen failed: run() then ends at once and cancel() has nothing to close.
        serverSocket = tmp;
    }

    public void cancel() {
        AppLogger.debug("MinipayBluetoothService", "cancel " + this);
        if (serverSocket == null) {
            return;
        }
        try {
            serverSocket.close();
        } catch (IOException e) {
            AppLogger.error("MinipayBluetoothService", "close() of server failed", e);
        }
    }

    public void run() {
        AppLogger.debug("MinipayBluetoothService", "BEGIN mAcceptThread" + this);
        setName("AcceptThread");
        BluetoothSocket socket = null;
        while (serverSocket != null && BluetoothManager.state != 3) {
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                AppLogger.error("MinipayBluetoothService", "accept() failed", e);
                service.setState(4);
                break;
            }
            if (socket != null) {
                // Locking on the manager serialises this check with its synchronized start, stop,
                // connect and connected, so state cannot change between reading it and acting on
                // it.
                synchronized (service) {
                    switch (BluetoothManager.state) {
                        // In state 0 or 3 the socket is not wanted and is closed. In state 1 or 2
                        // it becomes the active connection, and connected then sets state 3, which
                        // ends this loop. Any other value leaves the socket untouched.
                        case 0:
                        case 3:
                            try {
                                socket.close();
                                break;
                            } catch (IOException e2) {
                                AppLogger.error("MinipayBluetoothService", "Could not close unwanted socket", e2);
                                break;
                            }
                        case 1:
                        case 2:
                            service.connected(socket, socket.getRemoteDevice());
                            break;
                    }
                }
            }
        }
        AppLogger.info("MinipayBluetoothService", "END mAcceptThread");
    }
}
