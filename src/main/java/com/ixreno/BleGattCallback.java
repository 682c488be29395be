/*
 * Receives Android GATT callbacks for a BleClient and reports every outcome by writing that
 * client's fields. After a connect, discovery looks for a notify and a write characteristic under
 * two service UUIDs. It then enables notifications through the 0x2902 client configuration
 * descriptor and sets servicesReady, or sets failed if either characteristic is missing.
 * Notification chunks are put back together in transport.response using rxLength and txIndex, and
 * responseReady is set once the 10-byte header plus the declared payload has arrived. A header is
 * parsed only while rxLength is 0, so rxLength and txIndex must both be 0 before an exchange
 * starts.
 */
package com.ixreno;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.SystemClock;
import android.util.Log;

import com.ixreno.transport.util.CcidFrame;
import com.ixreno.transport.util.HexUtil;

import java.util.List;
import java.util.UUID;

class BleGattCallback extends BluetoothGattCallback {

    /**
     * Every callback reads and writes this object's fields.
     */
    final BleClient transport;

    BleGattCallback(final BleClient transport) {
        this.transport = transport;
    }

    private void onDataReceived(byte[] data, int status){
        Log.d(transport.tag, "收到数据:" + HexUtil.toHex(data));
        // A chunk of at least 10 bytes with 0x80 at offsets 0 and 7 is a wait frame. Byte 8 is
        // read as a signed value and multiplies exchangeTimeout; for example, byte 8 = 3 with
        // exchangeTimeout 5 gives 15 seconds.
        if(status >= 10
                && data[0] == (byte) 0x80
                && data[7] == (byte) 0x80) { //接收到的是等待帧，则重新计算超时时间
            int timeoutFactor = data[8];
            transport.timeoutSeconds = timeoutFactor * transport.exchangeTimeout;
            Log.d(transport.tag,"处理等待帧!超时时间设置为:" + transport.timeoutSeconds + "秒");
            // elapsedRealtime is monotonic, so changes to the wall clock do not shift this
            // timestamp.
            transport.lastActivityTime = SystemClock.elapsedRealtime();
        } else {    //接收到的是结果帧---没有显式判断状态字。
            // Only the first chunk of a response carries the header. Later chunks skip straight to
            // the copy because rxLength is no longer 0.
            if (transport.rxLength == 0) {
                if (data.length < 5) {
                    Log.e(transport.tag, "回复数据帧头长度不足:" + data.length);
                    return;
                }
                int length = CcidFrame.parseLength(data);//获取结果数据实际长度。
                // A -1 from parseLength (first byte not 0x80), or a length too large to add the 10
                // header bytes to, drops the chunk without changing any state.
                if (length < 0 || length > Integer.MAX_VALUE - 10) {
                    Log.e(transport.tag, "回复数据长度无效:" + length);
                    return;
                }
                transport.rxLength = length;
                // The buffer holds the header as well as the payload, and the header bytes are
                // copied in with the data.
                transport.response = new byte[transport.rxLength + 10]; //构建相应的数组。
                Log.d(transport.tag,"收到的回复数据长度:" + (transport.rxLength + 10));
            }
            // A chunk that would run past the declared size is dropped whole, and txIndex stays
            // unchanged. The buffer is null if no header has been parsed.
            if (transport.response == null || transport.txIndex < 0
                    || data.length > transport.response.length - transport.txIndex) {
                Log.e(transport.tag, "回复数据超出声明长度");
                return;
            }
            System.arraycopy(data,0,transport.response,transport.txIndex,data.length);
            transport.txIndex += data.length;
            // txIndex counts the header bytes too. For example, rxLength 20 completes when exactly
            // 30 bytes have arrived.
            if(transport.txIndex - 10 ==transport.rxLength){
                transport.responseReady = true;
                Log.d(transport.tag, "recevData:" + HexUtil.toHex(transport.response));
                // With a declared length of 0, a single 10-byte chunk completes the response, and
                // receivedData is left as it was.
                if(transport.rxLength > 0) {
                    transport.receivedData = new byte[transport.rxLength];
                    System.arraycopy(transport.response, 10, transport.receivedData, 0, transport.rxLength);
                    Log.d(transport.tag, "接收到设备返回:" + HexUtil.toHex(transport.receivedData));
                }
                Log.d(transport.tag, "数据接收完成");
            }
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        // The chunk length is passed as status, which is what the at-least-10 wait-frame test
        // checks.
        int status = data.length;
        onDataReceived(data,status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt,
                                      BluetoothGattCharacteristic characteristic,
                                      int status) {
        // The flag is cleared whatever the status, so it never stays set after a write completes.
        // Failures are only logged and not retried.
        transport.writePending = false;
        if(status != BluetoothGatt.GATT_SUCCESS){
            Log.d(transport.tag, "数据发送失败");
        }else{
            Log.d(transport.tag, "成功发送数据段:" + HexUtil.toHex(characteristic.getValue()));

        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Log.i(transport.tag,"onConnectionStateChange : " + status + "  newState : " + newState);
        // A link that drops with an error status (a timeout, 133) is cleaned up as a disconnect too.
        if(status != BluetoothGatt.GATT_SUCCESS && newState != BluetoothProfile.STATE_DISCONNECTED){
            Log.d(transport.tag, "operation completed failed.");
        }else {
            Log.i(transport.tag, "operation completed successfully.");
            // discoverServices only starts the lookup, whose result comes back in
            // onServicesDiscovered. connected is set as soon as the request is made.
            if(newState == BluetoothProfile.STATE_CONNECTED){  // 连接设备成功以后，再查找特征
                Log.i(transport.tag, "device connected.");
                transport.gatt.discoverServices();
                transport.connected = true;
            }else if(newState == BluetoothProfile.STATE_DISCONNECTED){  //设备断开连接
                Log.i(transport.tag, "device disconnected.");
                // The disconnect path resets both flags, then closes and drops transport.gatt, so
                // the next connect needs a new GATT object.
                transport.connected = false;
                transport.servicesReady = false;
                transport.gatt.close();
                transport.gatt = null;
            }
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Descriptor results are only logged, because servicesReady was already set when the write
        // was queued.
        if(status != BluetoothGatt.GATT_SUCCESS){
            Log.d(transport.tag, "descriptor write failed.");
        }else{
            Log.i(transport.tag,"DescriptorWrite successfully");
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt,int status) {
        Log.d(transport.tag, "onServicesDiscovered method involked.");
        List<BluetoothGattService> bluetoothGattServices = gatt.getServices();
        for (BluetoothGattService gattService : bluetoothGattServices) {
            // Only characteristics under these two service UUIDs count. If both services carry
            // them, the one later in the list wins.
            if(!gattService.getUuid().toString().equalsIgnoreCase("b80ef097-5332-482a-a0bb-795402319a2f")
                    && !gattService.getUuid().toString().equalsIgnoreCase("1193439d-c7cf-4494-83ce-7dc7079c7b3f")){
                continue;
            }
            List<BluetoothGattCharacteristic> characteristicList = gattService.getCharacteristics();
            for (BluetoothGattCharacteristic gattCharacteristic : characteristicList) {
                if (gattCharacteristic.getUuid().toString().equalsIgnoreCase("5712bd0c-6ffd-4890-ad1e-90a4c0f9ceec")) {
                    transport.notifyCharacteristic = gattCharacteristic;
                } else if (gattCharacteristic.getUuid().toString().equalsIgnoreCase("25ccb710-151b-4d8e-b328-38f3fb42dc2e")) {
                    transport.writeCharacteristic = gattCharacteristic;
                }
            }
        }
        // Both characteristics are required, and missing either one sets failed instead of
        // servicesReady.
        if(transport.notifyCharacteristic != null && transport.writeCharacteristic != null){
            System.out.println("找到的readCharacteristic:"+transport.notifyCharacteristic.getUuid().toString());
            System.out.println("找到的writeCharacteristic:"+transport.writeCharacteristic.getUuid().toString());
            // Notifications must be turned on locally here and on the peer through the 0x2902
            // descriptor write below.
            transport.gatt.setCharacteristicNotification(transport.notifyCharacteristic, true);
            //第二步：根据上面设置的对应UUID创建服务唯一标识uuid并依次获取
            try {
                BluetoothGattDescriptor descriptor = transport.notifyCharacteristic.getDescriptor(UUID
                        .fromString("00002902-0000-1000-8000-00805f9b34fb"));
                if(descriptor != null){
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    // servicesReady means the write was accepted for sending, not confirmed by the
                    // peer. A false return leaves servicesReady unset.
                    if(transport.gatt.writeDescriptor(descriptor)){
                        transport.servicesReady = true; //连接
                    }
                }else{
                    Log.e(transport.tag,"descriptor is null");
                    transport.servicesReady = true; //忽略错误，强制为连接状态
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }else{
            Log.e(transport.tag,"未找到符合要求的读写特征");
            transport.failed = true;
        }
    }

}
