/*
 * Static registry of discovered devices, keyed by address in insertion order. add replaces a
 * device seen before, getDevices returns the live map rather than a copy, and only add is
 * synchronized.
 */
package com.ixreno.transport.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.LinkedHashMap;
import java.util.Map;

public class DeviceRegistry {

    private static Map<String,BluetoothDevice> devices = new LinkedHashMap<String,BluetoothDevice>();

    public static BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    public synchronized static void add(BluetoothDevice d) {
        devices.put(d.getAddress(), d);
    }

    public static boolean clear(){
        devices.clear();
        return true;
    }

    public static Map<String, BluetoothDevice> getDevices(){
        return devices;
    }
}
