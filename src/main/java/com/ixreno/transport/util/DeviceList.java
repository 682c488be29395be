/*
 * Keeps one DeviceInfo per address, merged from an address-to-device map such as the one in
 * DeviceRegistry. entries is static, so building a new DeviceList swaps in an empty list for every
 * reader.
 */
package com.ixreno.transport.util;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Map;

public class DeviceList {

    public static ArrayList<DeviceInfo> entries;

    public DeviceList(){
        entries = new ArrayList<DeviceInfo>();
    }

    private int indexOf(String address, ArrayList<DeviceInfo> deviceList) {
        for (int i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i).getAddress().equals(address))
                return i;
        }
        return -1;
    }

    /**
     * Only update is synchronized. Calling merge directly takes no lock.
     */
    public synchronized void update(Map<String, BluetoothDevice> map) {
        merge(map);
    }

    public void merge(Map<String,BluetoothDevice> deviceMap){
        // Copies the keys first and re-reads each value, so a key removed in the meantime gives
        // null and is skipped.
        for(String key:deviceMap.keySet().toArray(new String[0])){
            BluetoothDevice bluetoothDevice = deviceMap.get(key);
            if(bluetoothDevice != null){
                String name = bluetoothDevice.getName();
                String address = bluetoothDevice.getAddress();
                DeviceInfo deviceInfo = new DeviceInfo(name,address,bluetoothDevice);
                // Devices with no name or address are skipped. A known address keeps its first
                // name and only takes the new device object.
                if(name == null || address == null || bluetoothDevice == null){
                    continue;
                }
                int index = indexOf(address, entries);
                if (index < 0) {
                    entries.add(deviceInfo);
                }else{
                    entries.get(index).setDevice(bluetoothDevice);
                }
            }
        }
    }

}
