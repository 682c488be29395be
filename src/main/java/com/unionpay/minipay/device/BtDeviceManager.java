/*
 * Runs transactions over a BLE link. startTxn stores the type and data in package fields and
 * starts a BtTxnThread, which reads the reader's serial through readSerialNo and then hands the
 * transaction to the BleVpnChannelHelper held in terminal. Progress and results reach
 * callbackHandler as messages whose what is the transaction type. connectAsync closes the link on
 * an AsyncTask, and bindTerminal swaps in a new device, helper and handler for later transactions.
 */
package com.unionpay.minipay.device;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import com.unionpay.minipay.newUI.AppLogger;
import com.unionpay.minipay.newUI.CommonApplication;
import com.unionpay.minipay.newUI.TerminalManage.bt.BluetoothLeManager;
import com.unionpay.minipay.newUI.util.HexUtil;
import com.unionpay.minipay.newUI.vpn.BleVpnChannelHelper;
import com.peltanex.UsbCcidReader;

import java.util.ArrayList;

public class BtDeviceManager {
    private Context context = null;
    private UsbManager usbManager = null;
    private UsbCcidReader usbDriver = null;
    private BtOnlineTxnTask connectTask = null;
    private Handler handler = null;
    private final boolean ready = true;
    private final String tag = "MinipayDevice";
    StringBuffer errorLog = new StringBuffer();
    BluetoothLeManager btLink;

    Handler callbackHandler = null;
    int txnType;
    String txnData;

    private ArrayList devices = null;
    BleVpnChannelHelper terminal = null;

    public BtDeviceManager(Context context, Handler handler, BluetoothLeManager btDevice)
    {
        usbDriver = new UsbCcidReader();

        // The helper gets the same BluetoothLeManager that btLink holds, so serial reads and
        // transactions share one link.
        terminal = new BleVpnChannelHelper(context,btDevice);
        callbackHandler = handler;

        terminal.setHandler(callbackHandler);
        btLink = btDevice;
    }

    /**
     * Does the same walk as BluetoothCommandChannel.parseDeviceNo: hex to bytes, then the first
     * tag 0x01 value as a string, or null when an entry is short or runs past the data.
     */
    private String parseDeviceNo(String tlv) {
        if ((tlv == null) || (tlv.length() <= 2))
            return null;

        String deviceNo = null;
        byte[] data = HexUtil.hexToBytes(tlv);
        if (data == null)
            return null;
        int index = 0;
        int length = 0;
        while(index < data.length)
        {
            if(data.length - index <= 2)
                return null;
            length = data[index + 1] & 0xFF;
            if(data.length - index < 2 + length)
                return null;
            byte tag = data[index];
            if(tag == (byte)0x01) //deviceNo
            {
                byte[] value = new byte[length];
                System.arraycopy(data, index + 2, value, 0, length);
                deviceNo = new String(value);

                AppLogger.info("tlv_deviceNo", deviceNo);
                break;
            }
            index += 1 + 1 + length;
        }
        return deviceNo;
    }

    /**
     * Copies the first length bytes and sends them raw on btLink, without the 10-byte header, then
     * returns the reply as hex.
     */
    private String transceiveHex(byte[] data, int length)
    {
        byte[] cmd = new byte[length];
        System.arraycopy(data, 0, cmd, 0, length);
        return HexUtil.bytesToHex(btLink.transceive(cmd));
    }

    public String readSerialNo() {
        // Builds only four bytes, unlike the five-byte APDU that
        // BluetoothCommandChannel.readDeviceNo sends.
        byte[] command = new byte[4];
        command[0] = 0x7E;
        command[1] = 0x10;
        command[2] = 0x00;
        command[3] = 0x01;

        // get sn
        String deviceNo = null;
        try {
            String deviceString = transceiveHex(command, command.length);
            // Retries with no limit while the reader answers busy "2020", so a reader that stays
            // busy keeps the calling thread in this loop.
            while (deviceString.equals("2020")) {
                deviceString = transceiveHex(command, command.length);
            }
            AppLogger.info(tag,"device serial no.:" + deviceString);
            // A reply under 50 hex characters gives null. Otherwise the reply minus its last 4 hex
            // characters becomes the session key before the device number is parsed.
            if (deviceString.length() < 50) {
                return deviceNo;
            }
            CommonApplication.setSessionKey(deviceString.substring(0, deviceString.length() - 4));
            deviceNo = parseDeviceNo(deviceString);
            AppLogger.info(tag,"device serial no.:" + deviceNo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceNo;
    }

    public void startTxn(int type, String data) {
        // The thread reads these two fields, so they must be set before start. A second call made
        // before the first thread reads them changes what that thread sends.
        txnType = type;
        txnData = data;
        BtTxnThread thread = new BtTxnThread(this);
        thread.start();
    }

    public void connectAsync() {
        try {
            synchronized (this) {
                // The task closes btLink off the main thread and then posts what -1 to
                // callbackHandler.
                new ConnectTask(this).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces terminal, handler and btLink with the given device's.
     */
    public void bindTerminal(Context context, Handler handler, BluetoothLeManager btDevice) {
        btLink = btDevice;
        // The new helper is bound to the device and given the handler before any later transaction
        // uses it.
        terminal = new BleVpnChannelHelper(context,btDevice);
        terminal.bindTerminal(context, btDevice);
        callbackHandler = handler;
        terminal.setHandler(callbackHandler);
    }

}
