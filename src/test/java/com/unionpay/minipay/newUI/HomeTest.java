/*
 * Tests three jobs of Home. The left-right layout saved in setup must show home_layout_2 and open
 * the same screens from its tiles. The session timer must clear the conversation key after its
 * ticks, and the next tile must fetch a new key. Back must bring up the exit question. The portal
 * server is obtained before each test so that login can type its latest captcha.
 */
package com.unionpay.minipay.newUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.unionpay.minipay.AppDriver;
import com.unionpay.minipay.newUI.LatestTransactions.LatestTransactionsActivity;
import com.unionpay.minipay.newUI.OtherApp.OtherAppActivity;
import com.unionpay.minipay.newUI.SetupManage.SetupManageActivity;
import com.unionpay.minipay.newUI.Transactions.TransactionTransferActivity;
import com.unionpay.minipay.newUI.UserManage.UserManageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import portal.PortalServer;
import reader.ReaderDevice;

/** Home's own jobs: the left-right layout, the session's expiry, and the exit question. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final AppDriver driver = new AppDriver();
    private final ReaderDevice reader = new ReaderDevice();
    private PortalServer portal;

    @Before
    public void standIns() throws Exception {
        portal = PortalServer.startOnce();
    }

    @Test
    public void theLeftRightLayoutSavedInSetupOpensTheSameScreens() {
        driver.launch(SetupManageActivity.class);
        driver.click("ll_setup_activity_interface");
        driver.click("tv_setup_manage_interface_lr");
        driver.back();
        // Both backs leave the interface and setup screens, so Home is opened fresh with the saved
        // layout.
        driver.back();
        driver.launch(HomeActivity.class);
        driver.allowUsb(reader.attachUsb(RuntimeEnvironment.getApplication()));
        assertEquals(View.VISIBLE, driver.view("home_layout_2").getVisibility());
        assertEquals(View.VISIBLE, driver.view("ll_home_layout_2_terminal_manage_usb").getVisibility());

        // The tiles are tried only after logging in through the user screen.
        driver.click("ll_home_layout_2_user_manage");
        assertEquals(UserManageActivity.class, driver.current().getClass());
        driver.click("ll_user_manage_login");
        driver.type("et_user_manage_login_activity_input_password", "pass1234");
        driver.type("et_user_manage_login_activity_input_checkcode", portal.lastCaptcha);
        driver.click("tv_user_manage_login_activity_login");
        driver.back();
        // Pairs of tile id and expected activity class; back after each returns to Home for the
        // next tile.
        String[][] tiles = {{"ll_home_layout_2_setup", SetupManageActivity.class.getName()},
                {"ll_home_layout_2_transfer", TransactionTransferActivity.class.getName()},
                {"ll_home_layout_2_latest_trans", LatestTransactionsActivity.class.getName()},
                {"ll_home_layout_2_other_apps", OtherAppActivity.class.getName()}};
        for (String[] tile : tiles) {
            driver.click(tile[0]);
            assertEquals(tile[1], driver.current().getClass().getName());
            driver.back();
        }
    }

    @Test
    public void thirtyTicksAfterTheLastRequestTheKeyIsDroppedAndTheNextTileFetchesANewOne() {
        driver.usbReaderAndLogin(reader, portal);
        CommonApplication app = CommonApplication.getInstance();
        // The code's timer, started by a request: its first tick comes at once, the test runs the next minutes' ticks.
        SessionTimer timer = new SessionTimer(new ExitMessageHandler(app));
        timer.startIfLoggedIn();
        driver.waitFor(200);
        SessionTimerTask tick = new SessionTimerTask(timer);
        // With the immediate first tick, these 29 runs still leave the key in place; the single
        // run after them clears it.
        for (int minute = 1; minute < 30; minute++) {
            tick.run();
        }
        // Runs any queued handler work, so an early expiry would show before the check.
        driver.settle();
        assertNotNull(app.getConversationKey());
        tick.run();
        driver.settle();
        assertNull(app.getConversationKey());

        // With no key, opening a tile must fetch a new one; waitFor lets that fetch finish.
        driver.click("ll_home_layout_1_transfer");
        driver.waitFor(300);
        assertEquals(TransactionTransferActivity.class, driver.current().getClass());
        assertNotNull(app.getConversationKey());
    }

    @Test
    public void backOnHomeAsksToExitAndCancelStays() {
        driver.launch(HomeActivity.class);
        // Back on Home opens a dialog instead of leaving.
        driver.back();
        assertEquals("确认退出吗？", String.valueOf(org.robolectric.Shadows.shadowOf(
                (android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
        // Here the positive button is the one expected to keep Home open.
        driver.dialogButton("positive");
        assertEquals(HomeActivity.class, driver.current().getClass());
    }
}
