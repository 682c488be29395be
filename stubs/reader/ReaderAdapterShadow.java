package reader;

import android.bluetooth.BluetoothAdapter;

import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * Host plumbing for the reader stand-in over BLE: a scan that starts while the reader is reachable
 * over BLE finds it, as its advertisement would.
 */
@Implements(BluetoothAdapter.class)
public class ReaderAdapterShadow extends ShadowBluetoothAdapter {

    @Implementation
    protected boolean startLeScan(BluetoothAdapter.LeScanCallback callback) {
        return startLeScan(null, callback);
    }

    @Implementation
    protected boolean startLeScan(UUID[] serviceUuids, BluetoothAdapter.LeScanCallback callback) {
        boolean started = super.startLeScan(serviceUuids, callback);
        ReaderDevice reader = ReaderDevice.attached;
        if (started && reader != null && reader.bleDevice != null) {
            // Passes a fixed RSSI of -50 and an empty scan record, where Android gives the
            // measured strength and the advertisement's bytes.
            Thread advertisement = new Thread(() -> callback.onLeScan(reader.bleDevice, -50, new byte[0]), "reader-advertisement");
            advertisement.setDaemon(true);
            advertisement.start();
        }
        return started;
    }
}
