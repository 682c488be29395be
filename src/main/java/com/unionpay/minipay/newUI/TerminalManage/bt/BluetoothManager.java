/*
 * Manages a classic Bluetooth RFCOMM link through three worker threads: AcceptThread listens,
 * ConnectThread dials out, and ReceiveThread serves an established socket. The static state
 * records progress: 0 idle after stop, 1 after start or a failed connect, 2 while connecting, 3
 * once connected, and 4 when accept fails. Each change is sent to the Handler as message -1 with
 * arg1 61. The static transceive writes a command to the shared outputStream and polls
 * responseState until it returns to -1.
 */
package com.unionpay.minipay.newUI.TerminalManage.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.unionpay.minipay.newUI.AppLogger;
import com.unionpay.minipay.newUI.util.HexUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.Vector;

public class BluetoothManager {
    /**
     * The well-known Serial Port Profile UUID, used for the listening socket.
     */
    public static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static boolean secureConnection = false;
    public static Vector<Byte> receivedQueue = new Vector<>(5000);
    public static byte responseState = -1;
    static byte[] receivedData;
    /**
     * Static and reset by the constructor, so all instances and threads share one state value.
     */
    static int state = 0;
    final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    static OutputStream outputStream;
    static InputStream inputStream;
    ConnectThread connectThread;
    private AcceptThread acceptThread;
    private final Handler handler;
    private ReceiveThread connectedThread;

    public BluetoothManager(Context context, Handler handler) {
        state = 0;
        this.handler = handler;
    }

    synchronized void setState(int stateIn) {
        AppLogger.debug("MinipayBluetoothService", "setState() " + state + " -> " + stateIn);
        state = stateIn;
        this.handler.obtainMessage(-1, 61, stateIn).sendToTarget();
    }

    /**
     * Static, so it works on whichever connection last set outputStream; it throws unless state is
     * 3.
     */
    public static byte[] transceive(byte[] apdu) throws BluetoothException {
        int timeout = 6000;
        byte[] back = null;
        if (state != 3) {
            throw new BluetoothException("没有连接设备");
        }
        try {
            responseState = 1;
            AppLogger.error("MinipayBluetoothService", "data sent:" + HexUtil.bytesToHex(apdu));
            outputStream.write(apdu);
            outputStream.flush();
            // Byte 1 of the command selects the long limit. Each poll sleeps 10 ms, so 6000 polls
            // is about 60 s and 30000 about 300 s.
            if (apdu[1] == 43 || apdu[1] == 64 || apdu[1] == 67 || apdu[1] == 75) {
                timeout = 30000;
            }
            int k = 0;
            while (responseState != -1 && k < timeout) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                k++;
            }
            // On timeout, or on an IOException while writing, null is returned.
            if (responseState == -1) {
                back = receivedData;
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return back;
    }

    final void connectionFailed() {
        // A failed outgoing connect returns to state 1 and posts message 65 with its text under
        // the "toast" key.
        setState(1);
        Message msg = this.handler.obtainMessage(65);
        Bundle bundle = new Bundle();
        bundle.putString("toast", "Unable to connect device");
        msg.setData(bundle);
        this.handler.sendMessage(msg);
    }

    /**
     * Drops any connect or connected thread, keeps an existing accept thread or starts one, and
     * moves to state 1.
     */
    public synchronized void start() {
        AppLogger.debug("MinipayBluetoothService", "start");
        if (this.connectThread != null) {
            this.connectThread.cancel();
            this.connectThread = null;
        }
        if (this.connectedThread != null) {
            this.connectedThread.cancel();
            this.connectedThread = null;
        }
        if (this.acceptThread == null) {
            this.acceptThread = new AcceptThread(this);
            this.acceptThread.start();
        }
        setState(1);
    }

    /**
     * Stops every thread and goes idle (0).
     */
    public synchronized void stop() {
        AppLogger.debug("MinipayBluetoothService", "stop");
        if (this.connectThread != null) {
            this.connectThread.cancel();
            this.connectThread = null;
        }
        if (this.connectedThread != null) {
            this.connectedThread.cancel();
            this.connectedThread = null;
        }
        if (this.acceptThread != null) {
            this.acceptThread.cancel();
            this.acceptThread = null;
        }
        setState(0);
    }

    public synchronized void connect(BluetoothDevice device) {
        AppLogger.debug("MinipayBluetoothService", "connect to: " + device);
        // secureConnection holds the result of MacAddress.isValid for this device's address.
        secureConnection = MacAddress.isValid(device.getAddress());
        // A pending ConnectThread is cancelled only when state is 2; the connected thread is
        // always cancelled before a new attempt.
        if (!(state != 2 || this.connectThread == null ||
                this.connectThread == null)) {
            this.connectThread.cancel();
            this.connectThread = null;
        }
        if (this.connectedThread != null) {
            this.connectedThread.cancel();
            this.connectedThread = null;
        }
        this.connectThread = new ConnectThread(this, device);
        this.connectThread.start();
        setState(2);
    }

    public synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        AppLogger.debug("MinipayBluetoothService", "connected");
        secureConnection = MacAddress.isValid(device.getAddress());
        if (this.connectThread != null) {
            this.connectThread.cancel();
            this.connectThread = null;
        }
        if (this.connectedThread != null) {
            this.connectedThread.cancel();
            this.connectedThread = null;
        }
        // The accept thread is closed too, so only one socket stays active; its loop would also
        // stop once state becomes 3.
        if (this.acceptThread != null) {
            this.acceptThread.cancel();
            this.acceptThread = null;
        }
        this.connectedThread = new ReceiveThread(this, socket);
        this.connectedThread.start();
        setState(3);
    }
}
