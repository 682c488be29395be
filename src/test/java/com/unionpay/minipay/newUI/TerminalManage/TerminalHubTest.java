/*
 * Opens the terminal hub directly and checks its Bluetooth prompt, its terminal-user row and the
 * Bluetooth page. Bluetooth state is set through the Robolectric shadow of the default adapter.
 * The reader's attach calls decide which links it offers: USB, SPP or BLE. The user row checks its
 * conditions in order, first an attached reader and then a login, and only then opens the user's
 * terminal screen; the second test builds these up one at a time on the same hub.
 */
package com.unionpay.minipay.newUI.TerminalManage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.ListView;

import com.unionpay.minipay.AppDriver;
import com.unionpay.minipay.newUI.HomeActivity;
import com.unionpay.minipay.newUI.UserManage.UserManageUserTerminalManageHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portal.PortalServer;
import reader.ReaderDevice;

/** The terminal hub (started by name: nothing opens it) and the Bluetooth page, against the reader stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TerminalHubTest {

    private final AppDriver driver = new AppDriver();
    private final ReaderDevice reader = new ReaderDevice();
    private PortalServer portal;

    @Before
    public void standIns() throws Exception {
        portal = PortalServer.startOnce();
    }

    @Test
    public void withBluetoothOffTheHubAsksToTurnItOnAndCancelLeavesItOff() {
        // Bluetooth starts off, so the hub asks about it on launch.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        driver.launch(TerminalManageActivity.class);
        // At launch the positive button declines and leaves the adapter off; the Bluetooth row
        // then asks again, and there the negative button turns it on.
        driver.dialogButton("positive");
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        driver.click("ll_terminal_manage_bluetooth");
        driver.dialogButton("negative");
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        driver.click("ll_terminal_manage_bluetooth");
        // With the adapter on, the row opens the Bluetooth page without asking.
        assertEquals(TerminalManageBTActivity.class, driver.current().getClass());
    }

    @Test
    public void theTerminalUserRowNeedsAReaderAndALogin() {
        driver.launch(TerminalManageActivity.class);
        driver.click("ll_terminal_manage_user");
        // With no reader attached, the row is refused before any login check.
        assertEquals("请先连接终端", driver.latestToast());

        driver.launch(HomeActivity.class);
        // Home is up when the USB reader attaches and permission is granted; relaunching the hub
        // then reaches the login check.
        driver.allowUsb(reader.attachUsb(RuntimeEnvironment.getApplication()));
        driver.launch(TerminalManageActivity.class);
        driver.click("ll_terminal_manage_user");
        assertEquals("请先登录", driver.latestToast());

        driver.back();
        // The captcha is supplied lazily, so it is read from the portal only when the login screen
        // asks for it.
        driver.loginFromHome("13800000001", "pass1234", () -> portal.lastCaptcha);
        driver.launch(TerminalManageActivity.class);
        driver.click("ll_terminal_manage_user");
        assertEquals(UserManageUserTerminalManageHomeActivity.class, driver.current().getClass());
    }

    @Test
    public void theBluetoothPageRefreshesItsScanAndFoldsItsPairedList() throws Exception {
        // With both links attached, the refresh below must still list exactly one scanned device.
        reader.attachSpp();
        reader.attachBle();
        driver.launch(TerminalManageActivity.class);
        driver.click("ll_terminal_manage_bluetooth");
        driver.waitFor(300);
        driver.click("tv_terminal_manage_bt_activity_refresh");
        driver.waitFor(300);
        ListView scanned = (ListView) driver.view("listview_terminal_manage_bt_activity_scanned");
        assertEquals(1, scanned.getAdapter().getCount());

        View paired = driver.view("listview_terminal_manage_bt_activity_paired");
        // The starting state is read rather than assumed, so the check holds whether the paired
        // list opens folded or not; the first click must toggle it and the second must restore it.
        boolean open = paired.isShown();
        driver.click("ll_terminal_manage_bt_activity_paired_title");
        assertEquals(!open, paired.isShown());
        driver.click("ll_terminal_manage_bt_activity_paired_title");
        assertEquals(open, paired.isShown());

        // Turning Bluetooth off after the page is open makes refresh refuse with a toast instead
        // of scanning.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        driver.click("tv_terminal_manage_bt_activity_refresh");
        assertEquals("该移动设备未打开蓝牙", driver.latestToast());
    }
}
