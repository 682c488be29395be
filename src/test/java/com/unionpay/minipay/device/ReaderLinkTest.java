/*
 * Checks how the app joins a card reader over USB, the Bluetooth serial profile and BLE, and how
 * it ends each link. Each test sets the ReaderDevice's behaviour first (model name, chunk size,
 * busy replies) and then attaches it. It drives the screens through an AppDriver and checks the
 * shared CommonApplication state: session token, ready and online flags, terminal name and Home's
 * terminal label. The last test calls BluetoothManager and BluetoothCommandChannel directly to
 * check that a bad reply raises ProtocolException.
 */
package com.unionpay.minipay.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.unionpay.minipay.AppDriver;
import com.unionpay.minipay.newUI.CommonApplication;
import com.unionpay.minipay.newUI.HomeActivity;
import com.unionpay.minipay.newUI.TerminalManage.bt.BluetoothManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import reader.ReaderDevice;

/** The reader links as the home screen and the terminal screen join them, against the reader stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReaderLinkTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final CommonApplication app = CommonApplication.getInstance();
    /**
     * JUnit makes a new instance per test, so every test gets its own reader to tune before
     * attaching it.
     */
    private final ReaderDevice reader = new ReaderDevice();
    private final AppDriver driver = new AppDriver();

    @Test
    public void usbReaderPluggedInIsOpenedAndReportedReadyThenUnplugged() {
        driver.launch(HomeActivity.class);
        UsbDevice device = reader.attachUsb(context);
        // Nothing connects until this answers the request recorded by UsbPermissionShadow.
        driver.allowUsb(device);

        assertEquals(reader.serial, app.getSessionToken());
        assertTrue(app.isOnline());
        assertEquals("1600", app.getBuildCode());
        // hex turns each character into two uppercase hex digits, so the serial and card number
        // appear in the key as text codes between fixed parts.
        assertEquals("010D" + hex(reader.serial) + "0410" + hex(reader.card.number), CommonApplication.getSessionKey());
        assertEquals(View.VISIBLE, driver.view("ll_home_layout_1_terminal_manage_usb").getVisibility());

        // The device is taken off the manager's list and the detach broadcast is sent, as the
        // system does both. settle then runs the queued receiver work before the checks.
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).removeUsbDevice(device);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        driver.settle();
        assertFalse(app.isOnline());
        assertEquals(View.GONE, driver.view("ll_home_layout_1_terminal_manage_usb").getVisibility());
    }

    @Test
    public void serialProfileReaderConnectsFromTheTerminalScreenAndIsPoweredOffOnDisconnect() throws Exception {
        // The reader answers busy once before its real reply, so readiness here also covers the
        // retry.
        reader.busyReplies = 1;
        // Paired before the launch, so it is entry 0 of the paired list clicked below.
        reader.attachSpp();
        driver.launch(HomeActivity.class);
        driver.click("ll_home_layout_1_terminal_manage");
        driver.clickItem("listview_terminal_manage_bt_activity_paired", 0);

        assertTrue(app.isReady());
        assertTrue(reader.powered);
        assertEquals(reader.serial, app.getSessionToken());
        assertEquals("1602", app.getBuildCode());
        assertEquals("当前终端", driver.text("tv_home_layout_1_terminal_manage"));

        driver.click("ll_home_layout_1_terminal_manage");
        driver.click("terminal_manage_bt_activity_connected");
        // In this dialog the negative button is the one expected to disconnect and power the
        // reader off.
        driver.dialogButton("negative");
        assertFalse(reader.powered);
        assertFalse(app.isReady());
        assertEquals("终端管理", driver.text("tv_home_layout_1_terminal_manage"));
    }

    @Test
    public void aReaderThatDropsTheBluetoothLinkIsNoLongerReady() throws Exception {
        BluetoothDevice device = reader.attachSpp();
        driver.launch(HomeActivity.class);
        // Threads are listed before connecting, so the ReceiveThread the connection starts is the
        // new one found by class name. get() fails the test if there is none.
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        driver.click("ll_home_layout_1_terminal_manage");
        driver.clickItem("listview_terminal_manage_bt_activity_paired", 0);
        assertTrue(app.isReady());
        Thread receiver = Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> !before.contains(thread) && thread.getClass().getSimpleName().equals("ReceiveThread"))
                .findFirst().get();

        reader.dropSpp();
        // The link's reading thread ends at the end of the stream.
        awaitUntil(() -> !receiver.isAlive());
        // Sent only after the reading thread has ended, so the app sees the disconnect with the
        // stream already closed.
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        driver.settle();
        assertFalse(app.isReady());
        assertEquals("", app.getTerminalName());
        assertEquals("终端管理", driver.text("tv_home_layout_1_terminal_manage"));
    }

    @Test
    public void bleSessionReaderConnectsWhenTheCardTailMatchesAndDisconnects() {
        reader.attachBle();
        // Passes the card number from index 12 on. The next test passes it from index 14, two
        // characters fewer, and expects the mismatch toast.
        driver.connectBleSession(reader.card.number.substring(12));

        assertTrue(app.isReady());
        assertTrue(app.isBleSessionLinked());
        assertEquals(reader.serial, app.getSessionToken());
        assertTrue(app.getCardReader().isConnected());

        driver.click("ll_home_layout_1_terminal_manage");
        driver.click("terminal_manage_bt_activity_connected");
        driver.dialogButton("negative");
        // Lets the disconnect finish before isConnected is checked.
        driver.waitFor(300);
        assertFalse(app.getCardReader().isConnected());
        assertFalse(app.isReady());
    }

    @Test
    public void bleSessionReaderIsNotBoundOnPartOfTheCardTail() {
        reader.attachBle();
        driver.connectBleSession(reader.card.number.substring(14));

        assertEquals("卡号后四位不一致", driver.latestToast());
        assertFalse(app.isReady());
    }

    @Test
    public void bluetoothLeManagerReaderReadsAChainedReplyAndCloses() {
        // With this model the link goes through BluetoothLeManager, as isLeManagerLinked shows.
        // Eight-byte chunks make replies arrive in pieces that must be chained.
        reader.name = "CUP030";
        reader.chunkSize = 8;
        reader.attachBle();
        driver.launch(HomeActivity.class);
        driver.click("ll_home_layout_1_terminal_manage");
        // Gives the scan time to list the reader before entry 0 of the scanned list is clicked.
        driver.waitFor(300);
        driver.clickItem("listview_terminal_manage_bt_activity_scanned", 0);
        // The link comes up off the main thread, so the test polls for readiness.
        awaitUntil(app::isReady);

        assertTrue(app.isLeManagerLinked());
        assertEquals(reader.serial, app.getTerminalName());
        assertEquals("当前终端", driver.text("tv_home_layout_1_terminal_manage"));

        driver.click("ll_home_layout_1_terminal_manage");
        driver.click("terminal_manage_bt_activity_connected");
        driver.dialogButton("negative");
        assertFalse(app.getBluetoothLeManager().isConnected());
        assertFalse(app.isReady());
    }

    @Test
    public void boundBleServiceCarriesTheCommandChannel() {
        reader.attachBle();
        driver.launch(HomeActivity.class);
        driver.click("ll_home_layout_1_terminal_manage");
        BluetoothCommandChannel channel = app.getCommandChannel();
        // Sends the channel's commands over BLE, then connects the bound service straight to the
        // reader's address without any list.
        channel.setUseBle(true);
        assertTrue(app.getBluetoothLeService().connect(ReaderDevice.ADDRESS));
        driver.waitFor(500);

        assertTrue(app.isReady());
        assertTrue(reader.powered);
        assertEquals(reader.serial, app.getSessionToken());
    }

    @Test
    public void usbRepliesWithMoreDataAreContinuedAndBusyIsRetried() {
        reader.chunkSize = 8;
        reader.busyReplies = 2;
        driver.launch(HomeActivity.class);
        driver.allowUsb(reader.attachUsb(context));

        assertEquals(reader.serial, app.getSessionToken());
        // reader.commands records every command the reader received; with chunking and two busy
        // answers the test expects exactly three.
        assertEquals(3, reader.commands.size());
    }

    @Test
    public void aReplyWhoseLengthOrStatusIsWrongRaisesTheProtocolError() throws Exception {
        List<String> posted = Collections.synchronizedList(new ArrayList<>());
        // The handler runs on the main looper and records each message as "what,arg1,arg2".
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                posted.add(msg.what + "," + msg.arg1 + "," + msg.arg2);
            }
        };
        BluetoothManager spp = new BluetoothManager(context, handler);
        spp.connect(reader.attachSpp());
        // Idling delivers posted messages and sleeping lets the connect thread run. The loop waits
        // up to 1000 rounds of about 10 ms for the awaited entry and goes on even if it never
        // comes.
        for (int i = 0; i < 1000 && !posted.contains("-1,61,3"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        BluetoothCommandChannel channel = new BluetoothCommandChannel(spp);
        try {
            channel.transceive(new byte[] {0x7E, 0x55, 0x00, 0x00}, 4);
            throw new AssertionError("6D00 accepted");
        } catch (ProtocolException expected) {
            // the reader does not know the command
        }
    }

    /** Lets the app run until the condition holds. */
    private void awaitUntil(java.util.function.BooleanSupplier condition) {
        // Fails the test when the driver reports that the condition never held.
        assertTrue(driver.awaitUntil(condition));
    }

    /**
     * Each character becomes the two-digit uppercase hex of its code, so "A1" gives "4131"; a code
     * above 0xFF gives more digits.
     */
    private static String hex(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            out.append(String.format("%02X", (int) c));
        }
        return out.toString();
    }
}
