/*
 * Android bound service that talks to the card reader over a BLE GATT link. connect opens the GATT
 * client and waits up to 5 s for GattEventCallback's service discovery to fill the static read and
 * write characteristics. transceive then writes a framed command in 20-byte chunks and polls until
 * handleCharacteristicData, fed by notifications, has assembled a full response frame. The static
 * responseState carries the handshake: 1 while awaiting the header, 0 once the length is known,
 * and -1 when idle, finished or failed. Connection state goes to a Handler as message -1 with arg1
 * 61.
 */
package com.unionpay.minipay.newUI.TerminalManage.bt;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.unionpay.minipay.newUI.AppLogger;
import com.unionpay.minipay.newUI.util.HexUtil;

import java.util.List;
import java.util.UUID;

public class BluetoothLeService extends Service {
    public static final UUID clientConfigUuid = uuidFromShortId("2902");
    public static UUID notifyCharUuid = UUID.fromString("5712bd0c-6ffd-4890-ad1e-90a4c0f9ceec");
    public static UUID readCharUuid = UUID.fromString("25ccb710-151b-4d8e-b328-38f3fb42dc2e");
    /**
     * Static, so one handshake state is shared by every instance of the service and by the GATT
     * callback thread.
     */
    public static byte responseState = -1;
    public static UUID serviceUuid = UUID.fromString("1193439d-c7cf-4494-83ce-7dc7079c7b3f");
    public static UUID writeCharUuid = UUID.fromString("b80ef097-5332-482a-a0bb-795402319a2f");
    static final String TAG;
    /**
     * Total frame length in bytes, the 10-byte header plus the length field, set once the header
     * arrives; 0 means not yet known.
     */
    private static int expectedLength = 0;
    private static BluetoothGattCharacteristic readCharacteristic;
    private static byte[] responseData;
    private static BluetoothGattCharacteristic writeCharacteristic;
    private final IBinder binder = new LocalBinder(this);
    private BluetoothAdapter bluetoothAdapter;
    private final BluetoothGattCallback gattCallback = new GattEventCallback(this);
    BluetoothGatt bluetoothGatt;
    /**
     * Next free slot in receiveBuffer; transceive resets it to 0 before each send.
     */
    int bufferIndex = 0;
    /**
     * 2 while a GATT connect is pending, 3 once the callback reports connected, and 4 when
     * disconnected; transceive requires 3.
     */
    int connectionState = 4;
    /**
     * connect waits on this lock and onServicesDiscovered notifies it.
     */
    Object connectionLock = new Object();
    private List<BluetoothGattCharacteristic> gattCharacteristics = null;
    private List<BluetoothGattService> gattServices = null;
    private BluetoothManager bluetoothManager;
    private String deviceAddress;
    private String deviceName;
    private Handler handler;
    BluetoothGattService mainService = null;
    BluetoothGattService auxService = null;
    /**
     * Holds one response frame; a notification that would overflow its 4096 bytes aborts the
     * exchange.
     */
    byte[] receiveBuffer = new byte[4096];

    static {
        TAG = BluetoothLeService.class.getSimpleName();
        writeCharacteristic = null;
        readCharacteristic = null;
    }

    public static UUID uuidFromShortId(String shortId) {
        // Exactly four characters are required, so "2902" gives
        // 00002902-0000-1000-8000-00805f9b34fb, while "290" or "02902" give null.
        if(!shortId.matches(".{4}")) {
            return null;
        }
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    /**
     * Takes the reader's characteristics from its service once discovered: data arrives on the
     * notify characteristic and is written to the 25ccb710 one.
     */
    void findCharacteristics(BluetoothGatt gatt) {
        this.mainService = gatt.getService(serviceUuid);
        this.auxService = gatt.getService(writeCharUuid);
        // If neither service is found, the static characteristics keep whatever values an earlier
        // connection left.
        BluetoothGattService service = this.mainService != null ? this.mainService : this.auxService;
        if (service != null) {
            readCharacteristic = service.getCharacteristic(notifyCharUuid);
            writeCharacteristic = service.getCharacteristic(readCharUuid);
        }
    }

    synchronized void broadcastState(int deviceState) {
        // The message has what -1, arg1 61 and arg2 set to the state; the handler must already
        // have been given through setHandler.
        this.handler.obtainMessage(-1, 61, deviceState).sendToTarget();
    }

    void handleCharacteristicData(String action, BluetoothGattCharacteristic characteristic) {
        // Only notifications from the read characteristic are taken, and findCharacteristics must
        // already have found it.
        if (readCharacteristic.getUuid().equals(characteristic.getUuid())) {
            int i;
            byte[] dataReceived = characteristic.getValue();
            AppLogger.error(TAG, "get data :" + HexUtil.bytesToHex(dataReceived));
            // Data that arrives while no transceive is waiting (state -1), and empty
            // notifications, are dropped.
            if (responseState != -1 && dataReceived.length > 0) {
                // Overflow discards the partial frame and marks the exchange finished, so
                // transceive returns the null responseData.
                if (dataReceived.length > this.receiveBuffer.length - this.bufferIndex) {
                    AppLogger.error(TAG, "received data exceeds buffer size");
                    responseData = null;
                    responseState = -1;
                    return;
                }
                for (i = 0; i < dataReceived.length; i++) {
                    this.receiveBuffer[this.bufferIndex++] = dataReceived[i];
                }
                // frame must start with 0x80; bytes 1-2 hold the little-endian length of the rest
                if (responseState == 1 && this.bufferIndex >= 10) {
                    responseState = 0;
                    // -128 is 0x80 as a signed byte; any other first byte ends the exchange with
                    // null responseData.
                    if (this.receiveBuffer[0] != -128) {
                        responseData = null;
                        responseState = -1;
                        return;
                    }
                    expectedLength = (((this.receiveBuffer[2] & 255) * 256) + (this.receiveBuffer[1] & 255)) + 10;
                }
                // The expectedLength >= 10 test stops a zero length from completing a frame before
                // the header is parsed. Bytes beyond expectedLength are not copied.
                if (this.bufferIndex >= expectedLength && expectedLength >= 10) {
                    AppLogger.info(TAG, "current buff index:" + this.bufferIndex);
                    AppLogger.info(TAG, "correct length:" + expectedLength);
                    AppLogger.info(TAG, "begin to prepare return data...");
                    responseData = new byte[expectedLength];
                    for (i = 0; i < expectedLength; i++) {
                        responseData[i] = this.receiveBuffer[i];
                    }
                    AppLogger.error(TAG, "data received:" + HexUtil.bytesToHex(responseData));
                    // Setting -1 only after responseData is filled tells transceive's poll loop
                    // that the response is ready.
                    responseState = -1;
                    AppLogger.info(TAG, "finished preparing return data...");
                }
            }
        }
    }

    final void broadcastAction(String action) {
        sendBroadcast(new Intent(action));
    }

    public void setNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (this.bluetoothAdapter == null || this.bluetoothGatt == null) {
            AppLogger.warn(TAG, "BluetoothAdapter not initialized");
        } else {
            this.bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void sendData(byte[] data) {
        if ((readCharacteristic == null && writeCharacteristic == null) || data == null || data.length < 1) {
            System.out.print("==== Do nothing if there is no device or message to send");
        } else {
            writeChunks(data, 0, data.length);
        }
    }

    // writes the data in chunks of at most 20 bytes
    public void writeChunks(byte[] bytes, int offset, int count) {
        boolean waitFlag;
        BluetoothGattCharacteristic c;
        // Falls back to the read characteristic when no separate write characteristic was found.
        if (writeCharacteristic == null) {
            c = readCharacteristic;
        } else {
            c = writeCharacteristic;
        }
        // Only messages longer than one chunk get a 5 ms pause after each write.
        if (bytes.length > 20) {
            waitFlag = true;
        } else {
            waitFlag = false;
        }
        int mtu = 20;
        int sentCount = 0;
        // For 45 bytes the loop writes 20, 20 and then 5 bytes; the last chunk is shortened when
        // fewer than 20 remain.
        while (sentCount < bytes.length) {
            if (bytes.length - sentCount < 20) {
                mtu = bytes.length - sentCount;
            }
            byte[] buff = new byte[mtu];
            System.arraycopy(bytes, sentCount, buff, 0, mtu);
            c.setValue(buff);
            this.bluetoothGatt.writeCharacteristic(c);
            if (waitFlag) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            sentCount += 20;
        }
    }

    public boolean initialize() {
        boolean initialized = true;
        if (this.bluetoothManager == null) {
            // The import refers to android.bluetooth.BluetoothManager, not this package's class of
            // the same name. "bluetooth" is the system service name for that Android class.
            this.bluetoothManager = (BluetoothManager) getSystemService("bluetooth");
            if (this.bluetoothManager == null) {
                AppLogger.error(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        this.bluetoothAdapter = this.bluetoothManager.getAdapter();
        if (this.bluetoothAdapter == null) {
            AppLogger.error(TAG, "Unable to obtain a BluetoothAdapter.");
            initialized = false;
        } else if (this.bluetoothAdapter.isDiscovering()) {
            this.bluetoothAdapter.cancelDiscovery();
        }
        return initialized;
    }

    public void disconnect() {
        if (this.bluetoothAdapter == null || this.bluetoothGatt == null) {
            AppLogger.warn(TAG, "BluetoothAdapter not initialized");
        } else {
            this.bluetoothGatt.disconnect();
        }
    }

    public boolean connect(String address) {
        boolean result = false;
        if (this.bluetoothAdapter == null || address == null) {
            AppLogger.warn(TAG, "BluetoothAdapter not initialized or unspecified address.");
        } else {
            // Any existing GATT link is disconnected before a new one is opened.
            disconnect();
            BluetoothDevice device = this.bluetoothAdapter.getRemoteDevice(address);
            if (device == null) {
                AppLogger.warn(TAG, "Device not found.  Unable to connect.");
            } else {
                this.bluetoothGatt = device.connectGatt(this, false, this.gattCallback);
                AppLogger.debug(TAG, "Trying to create a new connection.");
                this.deviceAddress = address;
                this.deviceName = device.getName();
                this.connectionState = 2;
                broadcastState(this.connectionState);
                System.out.println("device.getBondState==" + device.getBondState());
                if (this.bluetoothGatt != null) {
                    // wait until service discovery completes or times out
                    synchronized (this.connectionLock) {
                        try {
                            // The wait ends on notify from onServicesDiscovered or after 5000 ms,
                            // and the code continues either way. result is true whenever
                            // connectGatt returned an object.
                            this.connectionLock.wait(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Notifications must be on for the read characteristic, or
                    // handleCharacteristicData never receives response frames.
                    setNotification(readCharacteristic, true);
                    // The handler is told state 3 here, while connectionState itself is set to 3
                    // by the GATT callback.
                    broadcastState(3);
                    broadcastAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Sends one framed APDU and polls every 1 ms. The limit is 6000 polls, or 30000 when the
     * command byte (after the 10-byte frame header) is 43, 64, 67 or 75. Returns null on timeout.
     */
    public byte[] transceive(byte[] apdu) throws BluetoothException {
        int timeout = 6000;
        if (this.connectionState != 3) {
            throw new BluetoothException("没有连接设备");
        }
        // responseState and the buffer are reset before sending, because the reply can arrive on
        // the GATT callback thread before the poll loop starts.
        responseState = 1;
        this.bufferIndex = 0;
        expectedLength = 0;
        sendData(apdu);
        if (apdu.length > 11 && (apdu[11] == 43 || apdu[11] == 64 || apdu[11] == 67 || apdu[11] == 75)) {
            timeout = 30000;
        }
        int k = 0;
        // Each poll sleeps at least 1 ms, so the limits are roughly 6 s and 30 s.
        while (responseState != -1 && k < timeout) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            k++;
        }
        // A timeout leaves responseState at 1 or 0 and returns null; a frame that failed
        // validation returns null through responseData instead.
        if (responseState != -1) {
            return null;
        }
        return responseData;
    }

    public void close() {
        // Clearing the field makes later disconnect and setNotification calls only log a warning.
        if (this.bluetoothGatt != null) {
            this.bluetoothGatt.close();
            this.bluetoothGatt = null;
        }
    }

    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    public boolean onUnbind(Intent intent) {
        close();
        return super.onUnbind(intent);
    }
}
