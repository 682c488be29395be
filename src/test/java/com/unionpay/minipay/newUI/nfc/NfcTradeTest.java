/*
 * Tests the phone's own NFC trades, started from Home's NFC screen: balance, electronic-cash load
 * and transfer with a BankCard presented through CardIsoDepShadow, and the refusals that come
 * back. Each test sets the phone's NFC state with AppDriver.nfc, launches Home, taps the card,
 * picks a trade, enters the PIN on the on-screen keypad and then waits, because results arrive
 * asynchronously. Each test gets a fresh BankCard, whose balances the trades change, and the after
 * hook resets the held card and the gateway's MAC flag, which outlive a single test.
 */
package com.unionpay.minipay.newUI.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.unionpay.minipay.AppDriver;
import com.unionpay.minipay.newUI.HomeActivity;
import com.unionpay.minipay.newUI.Transactions.TransactionBalanceActivity;
import com.unionpay.minipay.newUI.Transactions.TransactionECActivity;
import com.unionpay.minipay.newUI.Transactions.TransactionTransferActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;

import card.BankCard;
import card.CardIsoDepShadow;
import portal.PortalServer;

/** The phone's own NFC trades from Home's NFC screen, with the card stand-in tapped on the phone, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NfcTradeTest {

    private final AppDriver driver = new AppDriver();
    /**
     * Starts with an EC balance of 12345 and an account balance of 500000 fen, shown on screen as
     * 123.45 and 5000.00 yuan.
     */
    private final BankCard card = new BankCard();
    private PortalServer portal;

    @Before
    public void standIns() throws Exception {
        portal = PortalServer.startOnce();
    }

    @After
    public void cardAwayAndTheLineSound() {
        // Without this reset, the next test would start with this card still held or with replies
        // still carrying a wrong MAC.
        CardIsoDepShadow.held = null;
        portal.gateway.badMac = false;
    }

    private void nfcScreen() {
        // First argument: the phone has NFC; second: NFC is switched on. The first test uses
        // (true, false) and (false, false) to get the two refusal toasts.
        AppDriver.nfc(true, true);
        driver.launch(HomeActivity.class);
        driver.click("iv_home_nfc");
        assertEquals(NfcTransactionActivity.class, driver.current().getClass());
    }

    private void nfcScreenWithTheCardTapped() {
        nfcScreen();
        driver.tap(CardIsoDepShadow.tap(card));
    }

    /** The text of the dialog in front (an alert's message or a progress dialog's). */
    private String dialogText() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Checked first because ProgressDialog extends AlertDialog, and its message is read
        // through its own shadow.
        if (dialog instanceof android.app.ProgressDialog) {
            return String.valueOf(((ShadowProgressDialog) shadowOf(dialog)).getMessage());
        }
        return String.valueOf(shadowOf((android.app.AlertDialog) dialog).getMessage());
    }

    private void awaitDialogText(String text) {
        driver.awaitUntil(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains(text));
        // Asserts once more with the current text as the failure message, so a timeout reports
        // what the dialog actually said.
        assertTrue(dialogText(), dialogText().contains(text));
    }

    @Test
    public void homeOpensTheNfcScreenOnlyWhenThePhoneHasNfcSwitchedOn() {
        AppDriver.nfc(true, false);
        driver.launch(HomeActivity.class);
        driver.click("iv_home_nfc");
        assertEquals("NFC未开启", driver.latestToast());
        AppDriver.nfc(false, false);
        driver.click("iv_home_nfc");
        assertEquals("不支持NFC", driver.latestToast());
        assertEquals(HomeActivity.class, driver.current().getClass());
        AppDriver.nfc(true, true);
        driver.click("iv_home_nfc");
        assertEquals(NfcTransactionActivity.class, driver.current().getClass());
    }

    @Test
    public void balanceOfTheTappedCardWithThePinOnThePhone() {
        nfcScreenWithTheCardTapped();
        driver.click("tv_nfc_transaction_activity_balance");
        assertEquals(TransactionBalanceActivity.class, driver.current().getClass());
        driver.enterPinOnKeypad("123456");

        // 5000.00 is the card's 500000 fen account balance.
        driver.awaitText("tv_transaction_balance_activity_balance", "账面余额:￥5000.00");
    }

    @Test
    public void ecLoadRaisesTheTappedCardsEcBalance() {
        nfcScreenWithTheCardTapped();
        driver.click("tv_nfc_transaction_activity_load");
        assertEquals(TransactionECActivity.class, driver.current().getClass());
        driver.click("tv_transaction_ec_activity_load");
        driver.type("et_input_ec_amount_input", "30");
        // In the amount dialog the negative button is the one that proceeds.
        driver.dialogButton("negative");
        driver.enterPinOnKeypad("123456");

        // 12345 + 3000 fen = 15345, shown as 153.45.
        driver.awaitText("tv_transaction_ec_activity_balance", "您圈存后的电子现金余额:￥153.45");
        assertEquals(12345 + 3000, card.ecBalance);
    }

    @Test
    public void transferFromTheTappedCardAfterTheConfirmation() {
        nfcScreenWithTheCardTapped();
        driver.click("tv_nfc_transaction_activity_transfer");
        assertEquals(TransactionTransferActivity.class, driver.current().getClass());
        driver.type("et_transaction_transfer_activity_input_cardNo", "6222020200011234");
        driver.type("et_transaction_transfer_activity_input_amount", "80");
        driver.click("tv_transaction_transfer_activity_enter");
        awaitDialogText("转入卡号：6222020200011234");
        driver.dialogButton("positive");
        driver.enterPinOnKeypad("123456");
        driver.awaitScreen(NfcTransactionActivity.class);

        // 80 yuan is 8000 fen, debited from the 500000 starting balance.
        assertEquals(500000 - 8000, card.accountBalance);
        assertEquals("转账成功", driver.latestToast());
        assertEquals(NfcTransactionActivity.class, driver.current().getClass());
    }

    @Test
    public void aTradeWithNoCardHeldAsksForItAndATapOnTheTradeScreenCarriesItOn() {
        nfcScreen();
        driver.click("tv_nfc_transaction_activity_balance");
        // With no card held, the trade screen asks for one; the tap then goes to that screen and
        // the trade continues without being picked again.
        awaitDialogText("请刷您的IC卡");
        driver.tap(CardIsoDepShadow.tap(card));
        driver.enterPinOnKeypad("123456");

        driver.awaitText("tv_transaction_balance_activity_balance", "账面余额:￥5000.00");
    }

    @Test
    public void aRefusalShowsTheGatewaysText() {
        // Loading 100 yuan would give 95000 + 10000 = 105000 fen, above the card's 100000 limit,
        // so the load is refused and the balance stays.
        card.ecBalance = 95000;
        nfcScreenWithTheCardTapped();
        driver.click("tv_nfc_transaction_activity_load");
        driver.click("tv_transaction_ec_activity_load");
        driver.type("et_input_ec_amount_input", "100");
        driver.dialogButton("negative");
        awaitDialogText("圈存后电子现金余额超过上限");

        assertEquals(95000, card.ecBalance);
    }

    @Test
    public void aReplyWithAWrongMacIsRefused() {
        // Replies now carry a wrong MAC, which the app must reject with its generic retry message.
        portal.gateway.badMac = true;
        nfcScreenWithTheCardTapped();
        driver.click("tv_nfc_transaction_activity_balance");
        awaitDialogText("交易异常，请重试");
    }
}
