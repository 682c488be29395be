package com.unionpay.minipay.newUI.TerminalManage.bt;

import android.content.Context;

import com.ixreno.BleReader;

/**
 * Thin wrapper over BleReader. connect passes 30 seconds and exchange 5 seconds (the reader's wait
 * frames extend it). Null data returns null without sending.
 */
public class BluetoothLeManager {
    private BleReader<Boolean, Context, Object> channel = new BleReader<>();

    public void close() {
        this.channel.disconnect();
    }

    public boolean connect(String name) {
        return this.channel.connect(name, 30);
    }

    public byte[] transceive(byte[] data) {
        if (data == null) {
            return null;
        }
        return this.channel.exchange(data, 5);
    }

    public boolean isConnected() {
        return this.channel.isConnected();
    }
}
