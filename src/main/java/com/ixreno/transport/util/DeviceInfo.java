/*
 * Holds a scanned device's name, address and BluetoothDevice. DeviceList uses the address to tell
 * devices apart, and toString returns the name for display.
 */
package com.ixreno.transport.util;

import android.bluetooth.BluetoothDevice;

public class DeviceInfo {
    private String name = "";
    private String address = "";
    private BluetoothDevice device = null;

    public DeviceInfo(String name, String address, BluetoothDevice device){
        this.name = name;
        this.address = address;
        this.device = device;
    }

    public String getAddress(){
        return address;
    }

    public void setDevice(BluetoothDevice device){
        this.device = device;
    }

    @Override
    public String toString(){
        return this.name;
    }
}
