/*
 * Sends command APDUs to the BLE reader through the application's BleReader and reads two values
 * from it, the device information block and the card balance. One lazily created instance is
 * shared by all callers. Every send trims the buffer to the given length before the exchange.
 * sendRaw always waits up to 30 seconds.
 */
package com.bt.device;

import com.unionpay.minipay.newUI.CommonApplication;
import com.unionpay.minipay.newUI.util.HexUtil;

import java.util.Arrays;

/**
 * The command pipe to the reader of the BLE session (CUP010/020): commands go out through the
 * application's BleReader, replies come back with their status word. Commands outside class 7E
 * reach the card in the reader.
 */
public class BtDeviceManager {
    private static BtDeviceManager instance;

    /**
     * synchronized, so two threads that call at the same time still get one shared instance.
     */
    public static synchronized BtDeviceManager getInstance() {
        if (instance == null) {
            instance = new BtDeviceManager();
        }
        return instance;
    }

    public byte[] transmit(byte[] cmd, int len, int timeoutSec) {
        // Arrays.copyOf sends only the first len bytes of cmd. A len larger than cmd pads the copy
        // with zero bytes, and a negative len throws NegativeArraySizeException.
        return CommonApplication.getInstance().getReaderContext().exchange(Arrays.copyOf(cmd, len), timeoutSec);
    }

    public byte[] sendRaw(byte[] cmd, int len) {
        return transmit(cmd, len, 30);
    }

    public String sendAndGetHex(byte[] cmd, int len) {
        byte[] reply = sendRaw(cmd, len);
        // A missing reply stays null and is not converted.
        return reply == null ? null : HexUtil.bytesToHexUpper(reply);
    }

    /** The reader's device information (TLV; tag 04 is the number of the card in the reader). */
    public byte[] readCardData() {
        return CommonApplication.getInstance().getReaderContext().getFirmwareInfo();
    }

    /** The card's electronic cash balance in fen (GET DATA 9F79), or null. */
    public String readBalance() {
        byte[] reply = sendRaw(new byte[] {(byte) 0x80, (byte) 0xCA, (byte) 0x9F, 0x79, 0x00}, 5);
        // An accepted reply is exactly 11 bytes ending in 90 00. Bytes 0 to 2 are skipped, and
        // bytes 3 to 8 hold the value.
        if (reply == null || reply.length != 11 || reply[9] != (byte) 0x90 || reply[10] != 0x00) {
            return null;
        }
        // The six value bytes are read as hex digits and then parsed as a decimal number, so 00 00
        // 00 01 23 45 gives "12345" with the leading zeros dropped. A byte with a hex digit above
        // 9 makes parseLong throw NumberFormatException.
        return String.valueOf(Long.parseLong(HexUtil.bytesToHex(Arrays.copyOfRange(reply, 3, 9))));
    }
}
