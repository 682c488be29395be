package reader;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Host plumbing for the reader stand-in over BLE: characteristic writes go to the attached
 * reader, are acknowledged (onCharacteristicWrite) as the host does, and the reader answers with
 * notifications.
 */
@Implements(BluetoothGatt.class)
public class ReaderGattShadow extends ShadowBluetoothGatt {

    @RealObject
    private BluetoothGatt gatt;

    @Implementation
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        ReaderDevice reader = ReaderDevice.attached;
        if (reader == null) {
            return false;
        }
        // Android reports onCharacteristicWrite asynchronously; here it fires synchronously,
        // before the attached reader gets the bytes.
        getGattCallback().onCharacteristicWrite(gatt, characteristic, BluetoothGatt.GATT_SUCCESS);
        reader.bleWritten(gatt, characteristic.getValue());
        return true;
    }
}
