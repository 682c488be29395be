/*
 * Drives the latest-transactions screen from Home through the AppDriver, with a portal server and
 * a reader device. latestFromHome logs in over USB and waits for the first list row, so every test
 * calls it before reading the list. list and merchant read rows through the adapter rather than
 * the laid-out views, so rows off screen can be checked too. pickMonth goes through the date
 * dialog and pauses so the reload can finish before assertions run.
 */
package com.unionpay.minipay.newUI.LatestTransactions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.unionpay.minipay.AppDriver;
import com.unionpay.minipay.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.PortalServer;
import portal.PortalStore;
import reader.ReaderDevice;

/** Latest transactions from Home, against the portal stand-in: the month's rows, the tabs, another month, the next page. */
@RunWith(RobolectricTestRunner.class)
public class LatestTransactionsTest {

    /**
     * JUnit makes a new instance for each test method, so the driver and reader start fresh in
     * every test.
     */
    private final AppDriver driver = new AppDriver();
    private final ReaderDevice reader = new ReaderDevice();
    private PortalServer portal;

    @Before
    public void standIns() throws Exception {
        portal = PortalServer.startOnce();
    }

    private void latestFromHome() {
        driver.usbReaderAndLogin(reader, portal);
        // The wait ends only once a merchant-name cell exists, so the first page has come from the
        // portal before callers read the list.
        driver.click("ll_home_layout_1_latest_trans");
        driver.awaitView("tv_latest_trans_listitem_merchName");
    }

    private ListView list() {
        return (ListView) driver.view("lv_latest_transactions_activity_list");
    }

    private String merchant(int row) {
        // getView with a null convertView inflates a new row for that position, so the text comes
        // from the adapter's data even for rows not on screen.
        return ((TextView) list().getAdapter().getView(row, null, list()).findViewById(R.id.tv_latest_trans_listitem_merchName))
                .getText().toString();
    }

    /** Another month picked in the date dialog. */
    private void pickMonth(int year, int month) {
        driver.click("tv_latest_transactions_activity_date");
        ((DatePicker) driver.view("date_picker")).updateDate(year, month, 1);
        driver.dialogButton("positive");
        // A fixed pause lets the chosen month's rows reload before the caller reads them.
        driver.waitFor(300);
    }

    @Test
    public void theMonthsRowsWithTheirCountsAndATabNarrowsThem() {
        latestFromHome();
        // A page holds 10 rows; the counts are of the whole month.
        int all = Integer.parseInt(driver.text("tv_latest_transactions_activity_all"));
        // Only one page is loaded at first, so a month of 23 rows shows 10 and a month of 4 shows
        // 4.
        assertEquals(Math.min(all, 10), list().getAdapter().getCount());

        // The second tab narrows the list to one type: its own count sets the expected size, and
        // every row's type text must equal the one fixed label.
        driver.click("ll_latest_transactions_activity_tab2");
        driver.waitFor(300);
        int purchases = Integer.parseInt(driver.text("tv_latest_transactions_activity_purchase"));
        assertEquals(Math.min(purchases, 10), list().getAdapter().getCount());
        for (int row = 0; row < list().getAdapter().getCount(); row++) {
            assertEquals("金融IC卡联机消费", ((TextView) list().getAdapter().getView(row, null, list())
                    .findViewById(R.id.tv_latest_trans_listitem_transType)).getText().toString());
        }
    }

    @Test
    public void anotherMonthComesInPagesAndAMonthWithoutRowsSaysSo() {
        // Twelve rows on distinct days of one month are more than a page of 10, so a second page
        // must be fetched.
        for (int i = 1; i <= 12; i++) {
            PortalStore.Transaction transaction = new PortalStore.Transaction();
            transaction.cardNo = "6214830100002654";
            transaction.termSn = "CUP0100000001";
            // The day is i, zero-padded to two digits (i=3 gives 03), so the row with i=12 is the
            // newest.
            transaction.transTime = String.format("202611%02d120000", i);
            transaction.transAmount = "100";
            transaction.mchntName = "十一月" + i;
            transaction.transTp = "5";
            portal.store.addTransaction(transaction);
        }
        latestFromHome();
        // Month index 10 is the eleventh month because DatePicker counts from zero, which the
        // header text on the next line confirms.
        pickMonth(2026, 10);
        assertEquals("2026年11月", driver.text("tv_latest_transactions_activity_date"));
        assertEquals(10, list().getAdapter().getCount());
        // Rows come newest first, so the twelfth day's row heads the list.
        assertEquals("十一月12", merchant(0));

        // Robolectric does not scroll, so the list's own scroll listener is taken from its shadow
        // and called by hand.
        AbsListView.OnScrollListener scroll = shadowOf(list()).getOnScrollListener();
        // Selecting the tenth row brings the last loaded row into view, so the idle event that
        // follows asks for the next page.
        list().setSelection(9);
        driver.waitFor(300);
        scroll.onScrollStateChanged(list(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        driver.waitFor(300);
        // After the second page all 12 rows are loaded, with the oldest (i=1) last.
        assertEquals(12, list().getAdapter().getCount());
        assertEquals("十一月1", merchant(11));

        // The test expects no rows in month index 9, and the screen reports that with a toast
        // rather than an empty list.
        pickMonth(2026, 9);
        assertEquals("该时间段内无交易记录", driver.latestToast());
    }
}
