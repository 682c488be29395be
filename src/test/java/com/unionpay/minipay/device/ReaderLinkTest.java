package com.unionpay.minipay.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.unionpay.minipay.newUI.CommonApplication;
import com.unionpay.minipay.newUI.TerminalManage.bt.BluetoothLeManager;
import com.unionpay.minipay.newUI.TerminalManage.bt.BluetoothLeService;
import com.unionpay.minipay.newUI.TerminalManage.bt.BluetoothManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import reader.ReaderDevice;

@RunWith(RobolectricTestRunner.class)
public class ReaderLinkTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final CommonApplication app = CommonApplication.getInstance();
    private final ReaderDevice reader = new ReaderDevice();
    /** What the links post to the handler the app gives them: what, arg1, arg2, obj. */
    private final List<String> posted = Collections.synchronizedList(new ArrayList<>());
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            posted.add(msg.what + "," + msg.arg1 + "," + msg.arg2 + (msg.obj == null ? "" : "," + msg.obj));
        }
    };

    /** Runs the main looper until the handler got the message, at most 10 s. */
    private void awaitPosted(String message) throws InterruptedException {
        for (int i = 0; i < 1000 && !posted.contains(message); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(posted + " lacks " + message, posted.contains(message));
    }

    @Test
    public void usbReaderIsOpenedReadsTheSerialAndPowersOff() throws Exception {
        UsbDevice device = reader.attachUsb(context);
        UsbManager usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        assertTrue(usb.getDeviceList().containsValue(device));

        DeviceManager manager = new DeviceManager(context, handler);
        manager.initUsb(usb);
        manager.setLinkMode(1, null);
        manager.openDevice(device);
        awaitPosted("-1,1,-1");

        assertEquals(reader.serial, manager.readSerialNo());
        assertEquals("010D" + hex(reader.serial) + "0410" + hex(reader.cardNo), CommonApplication.getSessionKey());
        manager.powerOffAsync();
        awaitPosted("-1,-1,-1");
    }

    @Test
    public void usbRepliesWithMoreDataAreContinuedAndBusyIsRetried() throws Exception {
        reader.chunkSize = 8;
        reader.busyReplies = 2;
        DeviceManager manager = new DeviceManager(context, handler);
        manager.initUsb((UsbManager) context.getSystemService(Context.USB_SERVICE));
        manager.setLinkMode(1, null);
        manager.openDevice(reader.attachUsb(context));
        awaitPosted("-1,1,-1");

        assertEquals(reader.serial, manager.readSerialNo());
        assertEquals(3, reader.commands.size());
    }

    @Test
    public void serialProfileReaderConnectsReadsTheSerialAndPowersOff() throws Exception {
        reader.busyReplies = 1;
        BluetoothManager spp = new BluetoothManager(context, handler);
        spp.connect(reader.attachSpp());
        awaitPosted("-1,61,3");

        BluetoothCommandChannel channel = new BluetoothCommandChannel(spp);
        assertEquals(0, channel.powerOn(null));
        assertTrue(reader.powered);
        assertEquals(reader.serial, channel.readDeviceNo());
        assertEquals(2, reader.commands.size());
        channel.powerOff();
        assertFalse(reader.powered);
        spp.stop();
        awaitPosted("-1,61,0");
    }

    @Test
    public void bluetoothLeServiceCarriesTheCommandChannel() throws Exception {
        reader.attachBle();
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        assertTrue(service.initialize());
        service.setHandler(handler);
        assertTrue(service.connect(ReaderDevice.ADDRESS));
        awaitPosted("-1,61,3");

        BluetoothCommandChannel channel = new BluetoothCommandChannel(null);
        channel.setBleService(service);
        channel.setUseBle(true);
        assertEquals(0, channel.powerOn(null));
        assertEquals(reader.serial, channel.readDeviceNo());
    }

    @Test
    public void bleSessionReaderConnectsReadsTheSerialAndDisconnects() throws Exception {
        reader.attachBle();
        BleSession session = new BleSession(app.getReaderContext(), handler, reader.name + "\n" + ReaderDevice.ADDRESS + "_ble", 2);
        session.connect();
        awaitPosted("11,0,0," + reader.serial);
        assertTrue(posted.contains("14,0,0," + reader.name + "\n" + ReaderDevice.ADDRESS + "_ble"));
        assertTrue(session.isConnected());

        session.disconnect();
        awaitPosted("13,0,0");
        assertFalse(session.isConnected());
    }

    @Test
    public void bluetoothLeManagerReaderReadsAChainedReplyAndCloses() throws Exception {
        reader.attachBle();
        reader.chunkSize = 8;
        BluetoothLeManager manager = app.getBluetoothLeManager();
        assertTrue(manager.connect(ReaderDevice.ADDRESS));

        BtDeviceManager device = new BtDeviceManager(context, handler, manager);
        assertEquals(reader.serial, device.readSerialNo());
        manager.close();
        assertFalse(manager.isConnected());
    }

    @Test
    public void aReplyWhoseLengthOrStatusIsWrongRaisesTheProtocolError() throws Exception {
        BluetoothManager spp = new BluetoothManager(context, handler);
        spp.connect(reader.attachSpp());
        awaitPosted("-1,61,3");
        BluetoothCommandChannel channel = new BluetoothCommandChannel(spp);
        try {
            channel.transceive(new byte[] {0x7E, 0x55, 0x00, 0x00}, 4);
            throw new AssertionError("6D00 accepted");
        } catch (ProtocolException expected) {
            // the reader does not know the command
        }
    }

    private static String hex(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            out.append(String.format("%02X", (int) c));
        }
        return out.toString();
    }
}
