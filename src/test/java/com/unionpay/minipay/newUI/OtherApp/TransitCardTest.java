/*
 * Checks the transit card flow under Other apps after a USB reader login. The card screen opens a
 * dialog with the card number, balance and limits, and picking a preset amount charges the bank
 * card on the reader while crediting the transit balance held by the portal. The first test clears
 * the conversation key, so the screen must get a new one before its queries. The second test
 * checks the refusals for a row not yet offered and for an amount never picked.
 */
package com.unionpay.minipay.newUI.OtherApp;

import static org.junit.Assert.assertEquals;

import com.unionpay.minipay.AppDriver;
import com.unionpay.minipay.newUI.CommonApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.PortalServer;
import reader.ReaderDevice;

/** Other apps from Home: the transit card (粤通卡) validated and charged over a USB reader, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TransitCardTest {

    private final AppDriver driver = new AppDriver();
    private final ReaderDevice reader = new ReaderDevice();
    private PortalServer portal;

    @Before
    public void standIns() throws Exception {
        portal = PortalServer.startOnce();
    }

    private void otherAppsFromHome() {
        driver.usbReaderAndLogin(reader, portal);
        driver.click("ll_home_layout_1_other_apps");
    }

    @Test
    public void theTransitCardIsValidatedAndChargedFromTheBankCard() {
        // The balance is read before the flow so the expected values are relative to it; the text
        // divides by 100 and appends .00, so 12300 shows as 123.00.
        long before = portal.store.user("13800000001").transitCard.balance;
        otherAppsFromHome();
        // The conversation key has lapsed: the screen fetches a new one first.
        CommonApplication.getInstance().setConversationKey(null);
        driver.click("ll_other_app_yuetongcard");
        driver.awaitScreen(YueTongCardActivity.class);
        driver.click("tv_yuetongcard_activity_load");
        driver.awaitView("rb_input_ec_amount_chooseAmount2");
        assertEquals("\n粤通卡卡号:4401230000012345\n当前余额:" + before / 100 + ".00(元)\n最低充值:50.00(元)\n最高充值:1000.00(元)",
                String.valueOf(org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // The second preset is worth 10000 in these units, the amount that both balance checks
        // below add or subtract.
        driver.click("rb_input_ec_amount_chooseAmount2");
        // The dialog's negative button is the one that goes ahead with the charge.
        driver.dialogButton("negative");
        driver.awaitText("tv_yuetongcard_activity_display3", "充值后余额:" + (before + 10000) / 100 + ".00元");
        assertEquals(before + 10000, portal.store.user("13800000001").transitCard.balance);
        // The reader's card account starts at 500000, so one charge of 10000 leaves 490000.
        assertEquals(500000 - 10000, reader.card.accountBalance);
    }

    @Test
    public void noAmountChosenIsRefusedAndTheOtherCardIsNotYetOffered() {
        otherAppsFromHome();
        // This row only raises a toast and opens no screen.
        driver.click("ll_other_app_china_petro");
        assertEquals("敬请期待", driver.latestToast());
        driver.click("ll_other_app_yuetongcard");
        driver.click("tv_yuetongcard_activity_load");
        driver.awaitView("rb_input_ec_amount_chooseAmount2");
        // Confirming with no preset picked is refused with a toast.
        driver.dialogButton("negative");
        assertEquals("请输入充值金额", driver.latestToast());
    }
}
