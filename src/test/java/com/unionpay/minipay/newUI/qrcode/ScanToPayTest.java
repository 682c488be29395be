/*
 * Tests QR scan-to-pay: a code is shown to the camera, the result screen loads the order from the
 * portal, and paying goes through a USB reader, a BLE session reader, or a card tapped on the
 * phone. The helpers log in with the chosen reader, open the scanner from Home and feed the code
 * through AppDriver.showQrCode. Every test reads the one order SHOP from the portal store, and the
 * after hook sets it back to unpaid with no notices so the next test starts from the same order.
 * Amounts are in fen; the reader's card starts at 500000.
 */
package com.unionpay.minipay.newUI.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.unionpay.minipay.AppDriver;
import com.unionpay.minipay.newUI.HomeActivity;
import com.unionpay.minipay.newUI.Transactions.TransSuccessActivity;
import com.unionpay.minipay.newUI.Transactions.TransactionFailureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import card.CardIsoDepShadow;
import portal.PortalServer;
import portal.PortalStore;
import reader.ReaderDevice;

/** QR scan-to-pay from Home and from the NFC screen: the camera shows an order's code, the portal, gateway, reader and card stand-ins serve. */
@RunWith(RobolectricTestRunner.class)
public class ScanToPayTest {

    private static final String SHOP = "201612150000000001";
    /**
     * The tn parameter carries the order number; a code without tn, or with an unknown one, gives
     * the errors checked in the second test.
     */
    private static final String CODE = "https://qr.example/pay?merchant=8983&tn=" + SHOP;

    private final AppDriver driver = new AppDriver();
    private final ReaderDevice reader = new ReaderDevice();
    private PortalServer portal;

    @Before
    public void standIns() throws Exception {
        portal = PortalServer.startOnce();
    }

    @After
    public void orderUnpaid() {
        // The tapped-card test leaves its card in this static field.
        CardIsoDepShadow.held = null;
        shop().paid = false;
        shop().notices.clear();
    }

    /**
     * Always ends on ShowResultActivity; errors about the code are shown on that screen too.
     */
    private void usbReaderLoginAndScan(String code) {
        driver.usbReaderAndLogin(reader, portal);
        driver.click("iv_home_purchase");
        assertEquals(CaptureActivity.class, driver.current().getClass());
        driver.showQrCode(code);
        assertEquals(ShowResultActivity.class, driver.current().getClass());
    }

    private PortalStore.Order shop() {
        return portal.store.order(SHOP);
    }

    private String dialogMessage() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void aScannedOrderShowsItsBillAndTheNotifyServerIsTold() {
        usbReaderLoginAndScan(CODE);

        assertEquals("银联便利店", driver.text("tv_create_qrcode_activity_merchName"));
        assertEquals("￥25.00", driver.text("tv_create_qrcode_activity_transAmount"));
        assertEquals("2026.12.15  10:30:00", driver.text("tv_create_qrcode_activity_transDate"));
        assertEquals("20261215000001", driver.text("tv_create_qrcode_activity_transNum"));
        // Scanning alone makes the portal record one notice for the order.
        assertEquals("[notifyOrderScanned.action]", shop().notices.toString());
    }

    @Test
    public void aCodeWithoutAnOrderAndAnUnknownOrderShowTheCodesErrorsAndRetryScansAgain() {
        usbReaderLoginAndScan("https://qr.example/pay?merchant=8983");
        assertEquals("二维码无法识别", driver.text("tv_create_qrcode_retry_failInfo"));
        driver.click("tv_create_qrcode_retry");
        assertEquals(CaptureActivity.class, driver.current().getClass());
        driver.showQrCode("https://qr.example/pay?tn=209900000000000000");
        // The failure text carries the portal's error code.
        assertEquals("获取订单信息失败，错误码：2", driver.text("tv_create_qrcode_retry_failInfo"));
    }

    @Test
    public void aDiscountLowersTheAmountAnUnusableOneSaysWhyAndAPaymentOverTheBalanceFails() {
        usbReaderLoginAndScan(CODE);
        driver.click("cb_create_qrcode_activity_joinDiscount");
        driver.clickItem("spin_create_qrcode_activity_spinner", 0);
        // The first discount takes 5.00 off 25.00.
        assertEquals("￥20.00", driver.text("tv_create_qrcode_activity_newAmount"));
        driver.clickItem("spin_create_qrcode_activity_spinner", 1);
        assertEquals("活动的名额已经用完。感谢您的参与。", driver.text("tv_create_qrcode_activity_fail"));
        // Choosing the used-up discount restores the full amount.
        assertEquals("￥25.00", driver.text("tv_create_qrcode_activity_newAmount"));

        // 1000 fen is below the 2000 fen discounted price, so the debit is refused and the balance
        // stays unchanged.
        reader.card.accountBalance = 1000;
        driver.click("tv_create_qrcode_commit");
        driver.awaitScreen(TransactionFailureActivity.class);
        assertEquals("可用余额不足", dialogMessage());
        assertEquals(1000, reader.card.accountBalance);
    }

    private void bleSessionReaderLoginAndScan() {
        driver.bleSessionReaderAndLogin(reader, portal);
        driver.click("iv_home_purchase");
        driver.showQrCode(CODE);
    }

    @Test
    public void afterARefusedPaymentTheDiscountIsStillTakenOffOnce() {
        reader.card.accountBalance = 1000;
        bleSessionReaderLoginAndScan();
        driver.click("cb_create_qrcode_activity_joinDiscount");
        driver.clickItem("spin_create_qrcode_activity_spinner", 0);
        driver.click("tv_create_qrcode_commit");
        driver.awaitUntil(() -> dialogMessage().equals("可用余额不足"));
        driver.dialogButton("positive");
        driver.clickItem("spin_create_qrcode_activity_spinner", 1);
        driver.clickItem("spin_create_qrcode_activity_spinner", 0);
        assertEquals("￥20.00", driver.text("tv_create_qrcode_activity_newAmount"));
    }

    @Test
    public void payingThroughAUsbReaderDebitsTheCardAndTellsTheNotifyServer() {
        usbReaderLoginAndScan(CODE);
        driver.click("cb_create_qrcode_activity_joinDiscount");
        driver.clickItem("spin_create_qrcode_activity_spinner", 0);
        driver.click("tv_create_qrcode_commit");
        driver.awaitScreen(TransSuccessActivity.class);
        // Gives the transaction-done notice time to reach the portal after the success screen
        // appears.
        driver.waitFor(300);

        // 2000 fen, the discounted price of 20.00.
        assertEquals(500000 - 2000, reader.card.accountBalance);
        assertTrue(shop().paid);
        assertEquals("[notifyOrderScanned.action, notifyTransDone.action]", shop().notices.toString());
    }

    @Test
    public void payingThroughABleSessionReaderTakesThePinOnThePhone() {
        bleSessionReaderLoginAndScan();
        driver.click("tv_create_qrcode_commit");
        driver.enterPinOnKeypad("123456");
        driver.awaitScreen(TransSuccessActivity.class);

        // No discount was chosen, so the full 2500 fen is debited.
        assertEquals(500000 - 2500, reader.card.accountBalance);
        assertTrue(shop().paid);
    }

    @Test
    public void payingWithTheCardTappedOnThePhoneAfterTheConfirmation() {
        AppDriver.nfc(true, true);
        driver.launch(HomeActivity.class);
        driver.click("iv_home_nfc");
        // Taps the reader's card, so the balance checks below read the same object.
        driver.tap(CardIsoDepShadow.tap(reader.card));
        driver.click("tv_nfc_transaction_activity_purchase");
        driver.awaitScreen(CaptureActivity.class);
        driver.showQrCode(CODE);
        assertEquals("银联便利店", driver.text("tv_create_qrcode_activity_merchName"));
        driver.click("tv_create_qrcode_commit");
        driver.awaitUntil(() -> dialogMessage().startsWith("消费确认"));
        driver.dialogButton("positive");
        driver.enterPinOnKeypad("123456");
        // On this path the result is a dialog, not TransSuccessActivity.
        driver.awaitUntil(() -> dialogMessage().equals("消费成功"));

        assertEquals("消费成功", dialogMessage());
        assertEquals(500000 - 2500, reader.card.accountBalance);
        assertTrue(shop().notices.contains("notifyTransDone.action"));
    }
}
