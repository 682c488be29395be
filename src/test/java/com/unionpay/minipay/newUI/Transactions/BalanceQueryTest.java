/*
 * Runs the balance query from Home over each way a reader connects: USB, paired SPP, scanned BLE,
 * and a BLE session whose PIN goes in on the phone keypad. It checks the balances shown, the
 * portal's transaction log and the commands the reader received. The gateway's revoked list is
 * cleared before each test, and after each the reader's serial is bound again to the seeded user,
 * so a test that unbinds it cannot affect later ones. Each flow connects the reader, logs in,
 * reaches the success screen and goes back to the balance screen, whose text holds the result.
 */
package com.unionpay.minipay.newUI.Transactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.unionpay.minipay.AppDriver;
import com.unionpay.minipay.newUI.CommonApplication;
import com.unionpay.minipay.newUI.HomeActivity;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portal.PortalServer;
import portal.PortalStore;
import reader.ReaderDevice;

/** The balance query from Home over each reader link, against the reader (with its card) and gateway stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BalanceQueryTest {

    private final AppDriver driver = new AppDriver();
    private final ReaderDevice reader = new ReaderDevice();
    private PortalServer portal;

    @Before
    public void standIns() throws Exception {
        portal = PortalServer.startOnce();
        // This also clears a revocation left by a test that failed before its own clear ran.
        portal.gateway.revoked.clear();
    }

    @After
    public void rebindSeedTerminal() {
        portal.store.bind(reader.serial, portal.store.user("13800000001"));
    }

    private void loginFromHome() {
        driver.loginFromHome("13800000001", "pass1234", () -> portal.lastCaptcha);
        // The login counts as done only when Home is current again.
        assertEquals(HomeActivity.class, driver.current().getClass());
    }

    private void awaitScreen(Class<? extends Activity> screen) {
        driver.awaitScreen(screen);
    }

    /**
     * Counts the user's rows whose transTp is "4". The USB test expects this count to grow by one,
     * and a count stays correct when other tests add rows of other types.
     */
    private int balanceQueries() {
        int count = 0;
        for (PortalStore.Transaction transaction : portal.store.transactionsOf(portal.store.user("13800000001"))) {
            count += transaction.transTp.equals("4") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void usbReaderShowsTheCardsBalances() {
        driver.launch(HomeActivity.class);
        driver.allowUsb(reader.attachUsb(RuntimeEnvironment.getApplication()));
        loginFromHome();
        int before = balanceQueries();
        driver.click("ll_home_layout_1_balance");
        awaitScreen(TransSuccessActivity.class);
        // Going back from the success screen lands on the balance screen, which holds the result
        // text.
        driver.back();

        assertEquals(TransactionBalanceActivity.class, driver.current().getClass());
        // The three lines, including the trailing newline, must match exactly.
        assertEquals("账户类型:借记\n可用余额:￥123.45\n账面余额:￥5000.00\n", driver.text("tv_transaction_balance_activity_balance"));
        assertEquals(before + 1, balanceQueries());
        // The reader's certificate came in three 61xx parts, and the gateway accepted it whole.
        assertEquals(3, reader.commands.stream().filter(command -> command.startsWith("7E240000")).count());
    }

    /** Home, the terminal screen, and the reader picked from the paired or scanned list. */
    private void connectBluetooth(String list) {
        driver.launch(HomeActivity.class);
        driver.click("ll_home_layout_1_terminal_manage");
        driver.waitFor(300);
        // Takes the first row of the given list; awaitUntil returns whether the app became ready,
        // and a reader that never connects fails the assert.
        driver.clickItem(list, 0);
        assertTrue(driver.awaitUntil(CommonApplication.getInstance()::isReady));
    }

    @Test
    public void serialProfileReaderShowsTheCardsBalances() throws Exception {
        reader.attachSpp();
        connectBluetooth("listview_terminal_manage_bt_activity_paired");
        loginFromHome();
        driver.click("ll_home_layout_1_balance");
        awaitScreen(TransSuccessActivity.class);
        driver.back();

        assertEquals("账户类型:借记\n可用余额:￥123.45\n账面余额:￥5000.00\n", driver.text("tv_transaction_balance_activity_balance"));
    }

    @Test
    public void bleReaderOfAnotherModelShowsTheCardsBalances() {
        // A reader reporting a different model name must go through the same flow.
        reader.name = "CUP030";
        reader.attachBle();
        connectBluetooth("listview_terminal_manage_bt_activity_scanned");
        loginFromHome();
        driver.click("ll_home_layout_1_balance");
        awaitScreen(TransSuccessActivity.class);
        driver.back();

        assertEquals("账户类型:借记\n可用余额:￥123.45\n账面余额:￥5000.00\n", driver.text("tv_transaction_balance_activity_balance"));
    }

    @Test
    public void bleSessionReaderTakesThePinOnThePhoneKeypadAndShowsTheAccountBalance() {
        reader.attachBle();
        // The session is opened with the card number from index 12 onward.
        driver.connectBleSession(reader.card.number.substring(12));
        loginFromHome();
        driver.click("ll_home_layout_1_balance");
        driver.enterPinOnKeypad("123456");
        awaitScreen(TransSuccessActivity.class);
        driver.back();

        // Over this link the text has only the account type and the book balance, with no trailing
        // newline.
        assertEquals("账户类型:借记\n账面余额:￥5000.00", driver.text("tv_transaction_balance_activity_balance"));
    }

    @Test
    public void aTerminalNoLongerBoundToTheUserIsRefusedWithTheGatewaysText() {
        driver.launch(HomeActivity.class);
        driver.allowUsb(reader.attachUsb(RuntimeEnvironment.getApplication()));
        loginFromHome();
        // The terminal is unbound from the user elsewhere after this login.
        portal.store.unbind(reader.serial);
        driver.click("ll_home_layout_1_balance");

        // The refusal is shown with the gateway's own text.
        assertEquals("登陆终端号与交易的终端号不匹配", driver.failureShown());
    }

    @Test
    public void aRefusedHandshakeFailsAfterItsRetriesAndTheQueryButtonRunsItAgain() {
        // Revoking the reader's subject name makes the gateway refuse the secure-channel
        // handshake.
        portal.gateway.revoked.add("CN=CUP0100000001");
        driver.launch(HomeActivity.class);
        driver.allowUsb(reader.attachUsb(RuntimeEnvironment.getApplication()));
        loginFromHome();
        driver.click("ll_home_layout_1_balance");

        assertEquals("安全通道建立失败", driver.failureShown());
        // The handshake command is counted: it is sent six times before the failure is shown.
        assertEquals(6, Collections.frequency(reader.commands, "7E25000021"));
        // Dismissing the failure returns to the balance screen, not to Home.
        driver.dialogButton("positive");
        assertEquals(TransactionBalanceActivity.class, driver.current().getClass());

        portal.gateway.revoked.clear();
        // With the revocation lifted, the screen's own query button runs the whole flow again,
        // through to success.
        driver.click("tv_transaction_balance_activity_query");
        awaitScreen(TransSuccessActivity.class);
    }
}
