/*
 * Frames commands for a card reader reached over Bluetooth. Each frame is 10 header bytes: an
 * opcode, a two-byte little-endian payload length, slot 0 and a sequence byte from a class-wide
 * counter, followed by the payload. powerOn and powerOff send header-only frames, and transceive
 * wraps an APDU and checks the reply's length and status. readDeviceNo builds on transceive to
 * fetch the serial, store a session key and parse the device number. setBleService must be called
 * before useBle is turned on, because the BLE path calls bleService directly.
 */
package com.unionpay.minipay.device;

import com.unionpay.minipay.newUI.AppLogger;
import com.unionpay.minipay.newUI.CommonApplication;
import com.unionpay.minipay.newUI.TerminalManage.bt.BluetoothException;
import com.unionpay.minipay.newUI.TerminalManage.bt.BluetoothLeService;
import com.unionpay.minipay.newUI.TerminalManage.bt.BluetoothManager;
import com.unionpay.minipay.newUI.util.HexUtil;

/**
 * DeviceLink over Bluetooth. useBle selects bleService, otherwise the static
 * BluetoothManager.transceive is used. Every frame starts with a 10-byte header.
 */
public class BluetoothCommandChannel implements DeviceLink
{
	/**
	 * Shared by all instances and incremented once per frame; only its low 8 bits go into header
	 * byte 6, so the value the reader sees wraps after 256 frames.
	 */
	private static char sequence = 0;
	private BluetoothManager btDevice = null;
	private boolean useBle = false;
	private BluetoothLeService bleService;



    public BluetoothCommandChannel(BluetoothManager btDevice)
	{

		this.btDevice = btDevice;
	}

    public void setBleService(BluetoothLeService bleService) {
        this.bleService = bleService;
    }

    public void setUseBle(boolean useBle) {
        this.useBle = useBle;
    }

    /**
     * Decodes the hex text and walks tag, length, value entries until it reaches tag 0x01,
     * returning that value as a string. It returns null when two or fewer bytes remain at an entry
     * or when a value runs past the end. For example, "0103414243" gives "ABC", and "0201419000"
     * gives null because only 90 00 is left after the first entry.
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

	@Override
	public int powerOn(Object parameter) {
        int res = 0;
        byte[] command = new byte[10];
        command[0] = 0x62;// power_on
        command[1] = 0x00;
        command[2] = 0x00;
        command[3] = 0x00;
        command[4] = 0x00;
        command[5] = 0x00;// slot = 0
        command[6] = (byte) sequence++;// sequence number
        command[7] = 0x00;
        command[8] = 0x00;
        command[9] = 0x00;
        try
        {
            byte[] response = null;
            if (useBle) {
                response = bleService.transceive(command);
            } else {
                response = BluetoothManager.transceive(command);
            }

            if(response != null)
            AppLogger.debug("BluetoothChatService","return of power on:" + HexUtil.bytesToHex(response));
            // Any non-null reply counts as success whatever its bytes are; a null reply or a
            // BluetoothException gives -1.
            if(response != null)
            res = 0;
            else
            res = -1;
        }catch(BluetoothException e){
        	res = -1;
        	e.printStackTrace();
        }
        return res;
	}

	@Override
	public String transceive(byte[] apdu, int length) throws ProtocolException {
        String res = null;
        // req holds the header plus the whole apdu array. apdu must have at least two bytes,
        // because apdu[1] is read before framing.
        byte[] req = new byte[apdu.length + 10];
        if(apdu[1] == 0x28)
        AppLogger.info("BluetoothChatService","for debug 7e28");
        req[0] = 0x6f; // transceive apdu
        // The payload length goes into bytes 1 and 2, low byte first: 20 bytes gives 14 00, and
        // 300 bytes gives 2C 01 (300 % 256 = 44, 300 / 256 = 1).
        if(apdu.length < 255)
        {
        	req[1] = (byte) apdu.length;// length
        	req[2] = 0;
        }
        else
        {
        	req[1] = (byte) (apdu.length % 256);// length
        	req[2] = (byte) (apdu.length / 256);
        }

        req[3] = 0;
        req[4] = 0;
        req[5] = 0;// slot = 0
        req[6] = (byte) sequence++;// sequence number
        req[7] = 0x00;
        req[8] = 0x00;
        req[9] = 0x00;
        for (int i = 0, j = 10; i < apdu.length; i++, j++) {
            req[j] = apdu[i];
        }

        try {
            byte[] resp = null;
            if (useBle) {
                //ble
                resp = bleService.transceive(req);
            } else {
                //classic
                resp = BluetoothManager.transceive(req);
            }
                // A null reply skips every check and returns null, which is the same value a
                // BluetoothException gives, so callers cannot tell the two apart.
                if (resp != null) {
                    // The reply's little-endian length must equal its size minus the 10-byte
                    // header. The reply must also end in 90 00, have 61 in its second-last byte, or
                    // be the busy status 20 20 that readDeviceNo retries.
                    if (resp.length - 10 == (0xff & resp[2]) * 256 + (0xff & resp[1])) {
                        if (((0xff & resp[resp.length - 2]) == 0x90 && (0xff & resp[resp.length - 1]) == 0x00) || (0xff & resp[resp.length - 2]) == 0x61
                                || (resp.length == 12 && resp[10] == 0x20 && resp[11] == 0x20))
                        {
                            AppLogger.info("hz_7E 10:", HexUtil.bytesToHexRange(resp, 0, resp.length));
                            // Only the part after the 10-byte header is returned as hex, with the
                            // status word included, so a busy reply yields "2020".
                            res =HexUtil.bytesToHexRange(resp, 10, resp.length - 10);

                        } else {
                            throw new ProtocolException();
                        }
                    } else {
                        AppLogger.error("BluetoothChatService", "Data Length:" + HexUtil.byteToHex(resp[1]));
                        throw new ProtocolException();
                    }
                }
                return res;
            }catch(BluetoothException e){
                return null;
            }
	}

	@Override
	public void powerOff() {
        byte[] command = new byte[10];
        command[0] = 0x63;// power off
        command[1] = 0x00;// 0 bytes
        command[2] = 0x00;
        command[3] = 0x00;
        command[4] = 0x00;
        command[5] = 0x00;// slot = 0
        command[6] = (byte) sequence++;// sequence number
        command[7] = 0x00;
        command[8] = 0x00;
        command[9] = 0x00;
        try
        {
            byte[] response = null;
            if (useBle) {
                response = bleService.transceive(command);
            } else {
                response = BluetoothManager.transceive(command);
            }
            // Only logs the reply; a failed or missing reply is not reported to the caller.
            if(response != null)
            AppLogger.debug("BluetoothChatService","return of power off:" + HexUtil.bytesToHex(response));
        }catch(BluetoothException e){
        	e.printStackTrace();
        }
	}

    public String readDeviceNo()
	{
            // This 5-byte APDU goes through transceive, so it is sent with the 10-byte header in
            // front.
            byte[] command = new byte[5];
            command[0] = 0x7E;
            command[1] = 0x10;
            command[2] = 0x00;
            command[3] = 0x01;
            command[4] = 0x00;

            // get sn
            String deviceNo = null;
            String tempStr = null;
        try {
			String deviceString = transceive(command, command.length);
			
			// Makes the first try plus up to five retries, each one while the reply is null or the
			// busy status "2020". If every try gives null, the length call below throws and the
			// catch returns null.
			int count = 5;
			// retry 5 times when error occurs
			while (count != 0) {
				if (deviceString == null || deviceString.equals("2020")) {
					deviceString = transceive(command, command.length);
					count--;
				} else {
					break;
				}
			}
			AppLogger.info("BluetoothChatService","device serial no.:" + deviceString);
			// Replies shorter than 50 hex characters (25 bytes) are treated as carrying no device
			// number and give null.
			if (deviceString.length() < 50) {
			    return deviceNo;
            }
			// Drops the last 4 hex characters, the two-byte status word, so a 60-character reply
			// stores its first 56 characters as the session key.
			tempStr = deviceString.substring(0,deviceString.length() - 4);
			CommonApplication.setSessionKey(tempStr);

			AppLogger.info("BluetoothChatService","deviceString:" + tempStr);
			// The full reply is parsed, status word included. The 90 00 tail matters only when no
			// 0x01 entry comes before it; then those last two bytes make parseDeviceNo return
			// null.
			deviceNo = parseDeviceNo(deviceString);
			
			AppLogger.info("BluetoothChatService","device serial no.:" + deviceNo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceNo;
	}

}
