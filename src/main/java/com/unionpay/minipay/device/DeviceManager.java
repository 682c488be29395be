/*
 * Runs transactions through a DeviceLink chosen by setLinkMode: either the USB CCID driver or a
 * link the caller supplies, such as BluetoothCommandChannel. startTxn starts a TxnThread, which
 * reads the serial with readSerialNo and then hands the transaction to the VpnChannelHelper held
 * in terminal. openDevice and powerOffAsync run powerOn and powerOff on AsyncTasks. All results
 * reach callbackHandler as messages whose what is the transaction type, or -1 for open and
 * power-off.
 */
package com.unionpay.minipay.device;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import com.unionpay.minipay.newUI.AppLogger;
import com.unionpay.minipay.newUI.CommonApplication;
import com.unionpay.minipay.newUI.util.HexUtil;
import com.unionpay.minipay.newUI.vpn.VpnChannelHelper;
import com.peltanex.UsbCcidReader;

import java.util.ArrayList;

public class DeviceManager {
    private Context context = null;
    private UsbManager usbManager = null;
    private UsbCcidReader usbDriver = null;
    private OnlineTxnTask onlineTask = null;
    private Handler handler = null;
    Handler callbackHandler = null;
    DeviceLink link;
    VpnChannelHelper terminal = null;
    int txnType;
    String txnData;
    private ArrayList devices = null;
    private final boolean ready = true;
    private final String tag = "MinipayDevice";

    StringBuffer errorLog = new StringBuffer();
    private TxnThread worker;

    public DeviceManager(Context context, Handler handler)
    {
        this.context = context;
        usbDriver = new UsbCcidReader();
        // link is still null at this point. The helper receives the real link only when
        // setLinkMode calls setDeviceLink, so setLinkMode must run before any transaction,
        // openDevice or powerOffAsync.
        terminal = new VpnChannelHelper(context, link);
        callbackHandler = handler;
        terminal.setHandler(callbackHandler);
        worker = null;

    }

    /**
     * Does the same tag 0x01 walk as the other parseDeviceNo methods and returns null when an
     * entry is short or runs past the data.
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

    public String readSerialNo() {
        byte[] command = new byte[4];
        command[0] = 0x7E;
        command[1] = 0x10;
        command[2] = 0x00;
        command[3] = 0x01;

        // get sn
        String deviceNo = null;
        try {
            // The 4-byte command goes through link.transceive, which in BluetoothCommandChannel
            // adds the 10-byte header and checks the reply.
            String deviceString = link.transceive(command, command.length);
            // Retries with no limit while the reply is busy "2020". A null reply makes equals
            // throw, and the catch then returns null.
            while (deviceString.equals("2020")) {
                deviceString = link.transceive(command, command.length);
            }
            AppLogger.info(tag,"device serial no.:" + deviceString);
            if (deviceString.length() < 50) {
                return deviceNo;
            }
            // Drops the two-byte status word, so a 60-character reply stores its first 56
            // characters as the session key.
            CommonApplication.setSessionKey(deviceString.substring(0,deviceString.length() - 4));
            deviceNo = parseDeviceNo(deviceString);
            AppLogger.info(tag,"device serial no.:" + deviceNo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceNo;
    }

	public void setLinkMode(int type, DeviceLink linkObj) {
		// Type 1 selects the USB driver and ignores linkObj; any other type uses linkObj.
		if (type == 1) {
			link = usbDriver;
		} else {
			link = linkObj;
        }
		terminal.setDeviceLink(link);
	}


    public void startTxn(int type, String data) {
        txnType = type;
        txnData = data;
	    // The previous TxnThread is interrupted but not waited for. The new thread reads txnType
	    // and txnData, which the lines above have already overwritten.
	    if(worker != null) {
            worker.interrupt();
        }
	    worker = new TxnThread(this);
        worker.start();
    }

	public void openDevice(UsbDevice device) {
		new OpenDeviceTask(this).execute(device);
	}
	
	public void initUsb(UsbManager pUsbManager) {
        usbDriver.setUsbManager(pUsbManager, null, context);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

    public void powerOffAsync() {
        try {
            synchronized (this) {
                new PowerOffTask(this).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
