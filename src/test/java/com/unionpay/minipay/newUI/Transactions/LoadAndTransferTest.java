/*
 * Runs electronic cash loads and transfers from Home over two kinds of reader. On a USB reader the
 * amount is keyed on the reader; on a BLE session reader the amount, the confirmation and the PIN
 * are taken in dialogs on the phone. Assertions read both sides: the card's e-cash and account
 * balances held by the reader, and the newest row in the portal's store for the seeded user.
 * awaitDialog polls the latest Robolectric dialog until a matching one shows, and
 * openLoadDialogOverBleSession and transferFromHome bring a test to its starting point. The
 * terminal is bound again after each test so an unbinding doesn't carry over.
 */
package com.unionpay.minipay.newUI.Transactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.unionpay.minipay.AppDriver;
import com.unionpay.minipay.newUI.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import portal.PortalServer;
import portal.PortalStore;
import reader.ReaderDevice;

/** EC load and transfer from Home over a USB reader and a BLE session reader, against the reader, card, gateway and portal stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LoadAndTransferTest {

    /**
     * The masked forms asserted below keep this number's first four and last four digits, and the
     * picked form groups it in fours.
     */
    private static final String PAYEE = "6222020200011234";

    private final AppDriver driver = new AppDriver();
    private final ReaderDevice reader = new ReaderDevice();
    private PortalServer portal;

    @Before
    public void standIns() throws Exception {
        portal = PortalServer.startOnce();
    }

    @After
    public void rebindSeedTerminal() {
        portal.store.bind(reader.serial, portal.store.user("13800000001"));
    }

    private PortalStore.Transaction latest() {
        // Rows come newest first, so index 0 is the trade the test has just made.
        return portal.store.transactionsOf(portal.store.user("13800000001")).get(0);
    }

    @Test
    public void usbReaderLoadsTheAmountKeyedOnItAndTheSuccessButtonCloses() {
        // The amount the reader reports as keyed, in hundredths: 20000 is 200.00.
        reader.amount = 20000;
        driver.usbReaderAndLogin(reader, portal);
        driver.click("ll_home_layout_1_ec");
        driver.awaitScreen(TransSuccessActivity.class);

        // The card starts with 12345 of e-cash and 500000 in its account, and the load moves the
        // amount from the account to the e-cash.
        assertEquals(12345 + 20000, reader.card.ecBalance);
        assertEquals(500000 - 20000, reader.card.accountBalance);
        // The portal records the load as type "3", with the amount as a string.
        assertEquals("3", latest().transTp);
        assertEquals("20000", latest().transAmount);
        driver.click("tv_trans_success_activity_enter");
        // After a load the success button returns to the EC screen, unlike after a transfer.
        assertEquals(TransactionECActivity.class, driver.current().getClass());
    }

    @Test
    public void bleSessionReaderShowsTheCardAndIssuerTakesTheAmountAndPinOnThePhone() {
        openLoadDialogOverBleSession();
        assertEquals("招商银行", driver.text("tv_transaction_ec_activity_issuer"));
        // 50 typed in yuan becomes 5000 in hundredths, so 12345 + 5000 = 17345, which the EC
        // screen shows as 173.45.
        driver.typeInDialog("50");
        // In these amount dialogs the negative button is the one that confirms.
        driver.dialogButton("negative");
        driver.enterPinOnKeypad("123456");
        driver.awaitScreen(TransSuccessActivity.class);

        assertEquals(12345 + 5000, reader.card.ecBalance);
        driver.back();
        assertEquals("您圈存后的电子现金余额:￥173.45", driver.text("tv_transaction_ec_activity_balance"));
    }

    @Test
    public void anAmountBelowTheMinimumIsRefusedOnThePhoneAndTheLoadCancelled() {
        openLoadDialogOverBleSession();
        // The minimum is 1.50 yuan: one whole yuan is less.
        driver.typeInDialog("1");
        driver.dialogButton("negative");
        // The pause lets the second cancel command reach the reader before the commands are
        // counted.
        driver.waitFor(500);

        assertEquals("金额小于最小输入金额", driver.latestToast());
        // The load button stays visible, so the user can try again.
        assertEquals(View.VISIBLE, driver.view("tv_transaction_ec_activity_load").getVisibility());
        assertEquals(12345, reader.card.ecBalance);
        // The reader is told to cancel: once when the run starts, once now.
        assertEquals(2, java.util.Collections.frequency(reader.commands, "7E31000000"));
    }

    @Test
    public void anAmountLongerThanTheReaderTakesIsCutToTenDigitsAndRefusedOverTheBalance() {
        openLoadDialogOverBleSession();
        driver.typeInDialog("99999999999999999999");
        driver.dialogButton("negative");

        // The reader is sent 9999999999 yuan, which the gateway refuses.
        awaitDialog("可用余额不足");
        // The refused load leaves the e-cash at its starting 12345.
        assertEquals(12345, reader.card.ecBalance);
    }

    @Test
    public void aLoadOverTheCardsLimitIsRefused() {
        // 12345 + 95000 = 107345 of e-cash, which the test expects to be over the card's limit.
        reader.amount = 95000;
        driver.usbReaderAndLogin(reader, portal);
        driver.click("ll_home_layout_1_ec");

        assertEquals("交易失败", driver.failureShown());
        assertEquals(12345, reader.card.ecBalance);
        // Dismissing the failure returns to the EC screen.
        driver.dialogButton("positive");
        assertEquals(TransactionECActivity.class, driver.current().getClass());
    }

    /** A BLE-session reader, the user logged in, the EC screen showing the card, and its amount question. */
    private void openLoadDialogOverBleSession() {
        driver.bleSessionReaderAndLogin(reader, portal);
        driver.click("ll_home_layout_1_ec");
        // Waiting for the balance text ensures the card has been read before the load button is
        // used.
        driver.awaitText("tv_transaction_ec_activity_balance", "电子现金余额:￥123.45");
        driver.click("tv_transaction_ec_activity_load");
        awaitDialog("请输入金额(单位为 元)");
    }

    /** Waits for a dialog whose title is, or whose message starts with, the text. */
    private void awaitDialog(String title) {
        // awaitUntil returns false if the condition never holds, and this turns that into a
        // failure that names the expected text.
        if (!driver.awaitUntil(() -> {
            android.app.Dialog dialog = ShadowAlertDialog.getLatestDialog();
            // A dismissed dialog can still be the latest one, so isShowing is required;
            // String.valueOf turns a null title or message into text, so the comparisons never see
            // null.
            return dialog != null && dialog.isShowing() && dialog instanceof android.app.AlertDialog
                    && (title.equals(String.valueOf(shadowOf((android.app.AlertDialog) dialog).getTitle()))
                    || String.valueOf(shadowOf((android.app.AlertDialog) dialog).getMessage()).startsWith(title));
        })) {
            throw new AssertionError("no dialog " + title);
        }
    }

    private void transferFromHome(boolean save) {
        driver.click("ll_home_layout_1_transfer");
        driver.type("et_transaction_transfer_activity_input_cardNo", PAYEE);
        driver.type("et_transaction_transfer_activity_input_nickName", "李四");
        // Ticking save stores the payee in the portal under the user, which is the list the payees
        // page shows.
        if (save) {
            driver.click("cb_transaction_transfer_activity_save");
        }
        driver.click("tv_transaction_transfer_activity_enter");
    }

    @Test
    public void usbTransferSavesThePayeeWhichThePayeesPageListsPicksAndDeletes() {
        driver.usbReaderAndLogin(reader, portal);
        transferFromHome(true);
        driver.awaitScreen(TransSuccessActivity.class);
        // With reader.amount left as constructed, the transfer takes 10000 from the account.
        assertEquals(500000 - 10000, reader.card.accountBalance);
        assertEquals("转账至6222****1234", latest().mchntName);
        driver.click("tv_trans_success_activity_enter");
        // After a transfer the success button returns to Home.
        assertEquals(HomeActivity.class, driver.current().getClass());

        driver.click("ll_home_layout_1_transfer");
        driver.click("tv_transaction_transfer_activity_accounts");
        driver.awaitView("tv_transfer_info_list_item_cardNo");
        assertEquals("李四", driver.text("tv_transfer_info_list_item_name"));
        assertEquals("工商银行", driver.text("tv_transfer_info_list_item_issuer"));
        driver.click("cb_transfer_info_list_item_check");
        // Ticking the row and confirming copies the number back into the form, grouped in fours.
        driver.click("tv_transfer_info_list_item_enter");
        assertEquals(TransactionTransferActivity.class, driver.current().getClass());
        assertEquals("6222 0202 0001 1234", driver.text("et_transaction_transfer_activity_input_cardNo"));

        driver.click("tv_transaction_transfer_activity_accounts");
        driver.awaitView("tv_transfer_info_list_item_cardNo");
        driver.click("cb_transfer_info_list_item_check");
        // On the reopened page, ticking the row shows its delete control.
        assertEquals(View.VISIBLE, driver.view("tv_transfer_info_list_item_delete").getVisibility());
        driver.click("tv_transfer_info_list_item_delete");
        // The pause lets the portal delete and the list refresh happen before both are counted.
        driver.waitFor(500);
        assertEquals(0, portal.store.user("13800000001").transferCards.size());
        assertEquals(0, ((android.widget.ListView) driver.view("lv_transaction_transfer_info_activity_list")).getAdapter().getCount());
    }

    @Test
    public void bleSessionTransferTakesAmountConfirmationAndPinOnThePhone() {
        driver.bleSessionReaderAndLogin(reader, portal);
        transferFromHome(false);
        // This title has a space before the closing parenthesis, unlike the load dialog's, and
        // awaitDialog matches titles exactly.
        awaitDialog("请输入金额(单位为 元 )");
        // 250 yuan is 25000 in hundredths, taken from the account's 500000.
        driver.typeInDialog("250");
        driver.dialogButton("negative");
        awaitDialog("转账确认");
        // The confirmation message must contain the full payee number.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(PAYEE));
        driver.dialogButton("positive");
        driver.enterPinOnKeypad("123456");
        driver.awaitScreen(TransSuccessActivity.class);

        assertEquals(500000 - 25000, reader.card.accountBalance);
    }

    @Test
    public void anEmptyPayeeCardNumberIsRefusedOnThePhone() {
        driver.usbReaderAndLogin(reader, portal);
        driver.click("ll_home_layout_1_transfer");
        // Confirming with the card field empty is refused with a toast, and the form stays open.
        driver.click("tv_transaction_transfer_activity_enter");

        assertEquals("请输入卡号", driver.latestToast());
        assertEquals(TransactionTransferActivity.class, driver.current().getClass());
    }

    @Test
    public void aTransferOverTheBalanceIsRefusedAndTheFailureScreenReturnsToTheForm() {
        // 600000 is more than the account's 500000, so the trade is refused.
        reader.amount = 600000;
        driver.usbReaderAndLogin(reader, portal);
        transferFromHome(false);

        assertEquals("可用余额不足", driver.failureShown());
        // The refusal leaves the account untouched.
        assertEquals(500000, reader.card.accountBalance);
        driver.dialogButton("positive");
        assertEquals(TransactionTransferActivity.class, driver.current().getClass());
    }

    @Test
    public void completedTradesShowInLatestTransactionsAndTheCardsHistory() {
        // One transfer must appear in two places: the latest-transactions list and the card's
        // history under user management.
        driver.usbReaderAndLogin(reader, portal);
        transferFromHome(false);
        driver.awaitScreen(TransSuccessActivity.class);
        driver.click("tv_trans_success_activity_enter");

        driver.click("ll_home_layout_1_latest_trans");
        driver.awaitView("tv_latest_trans_listitem_merchName");
        assertEquals("转账至6222****1234", driver.text("tv_latest_trans_listitem_merchName"));
        driver.back();

        driver.click("ll_home_layout_1_user_manage");
        driver.click("ll_user_manage_user_terminal_manage");
        // The terminal here, and the card below, are picked by list position, the first row in
        // each case.
        driver.clickItem("lv_terminal_manage_user_terminal_manage_activity_terms", 0);
        driver.click("ll_terminal_manage_user_terminal_card_query");
        driver.clickItem("lv_user_manage_term_card_list_activity_cardlist", 0);
        // The card number is shown masked to its first four and last four digits.
        assertEquals("6214********2654", driver.text("tv_user_manage_card_trans_detail_activity_cardNo"));
        assertEquals("转账至6222****1234", driver.text("tv_card_trans_list_item_merchName"));
    }
}
