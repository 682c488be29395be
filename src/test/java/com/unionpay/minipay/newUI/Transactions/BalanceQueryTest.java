package com.unionpay.minipay.newUI.Transactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.unionpay.minipay.AppDriver;
import com.unionpay.minipay.newUI.HomeActivity;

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
        portal.gateway.revoked.clear();
    }

    /** With the reader connected, the user menu's login on Home with the seed user. */
    private void loginFromHome() {
        driver.click("ll_home_layout_1_user_manage");
        driver.click("ll_user_manage_login");
        if (driver.view("et_user_manage_login_activity_input_userName").isEnabled()) {
            driver.type("et_user_manage_login_activity_input_userName", "13800000001");
        }
        driver.type("et_user_manage_login_activity_input_password", "pass1234");
        driver.type("et_user_manage_login_activity_input_checkcode", portal.lastCaptcha);
        driver.click("tv_user_manage_login_activity_login");
        driver.back();
        assertEquals(HomeActivity.class, driver.current().getClass());
    }

    private void awaitScreen(Class<? extends Activity> screen) {
        for (int i = 0; i < 120 && !screen.isInstance(driver.current()); i++) {
            driver.waitFor(250);
        }
        assertEquals(screen, driver.current().getClass());
    }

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
        driver.back();

        assertEquals(TransactionBalanceActivity.class, driver.current().getClass());
        assertEquals("账户类型:借记\n可用余额:￥123.45\n账面余额:￥5000.00\n", driver.text("tv_transaction_balance_activity_balance"));
        assertEquals(before + 1, balanceQueries());
    }
}
