/*
 * Shows one month of the user's transactions in four tabs (all, purchase, loading money,
 * transfer), with per-type counts and a paged list. The chosen month is kept in year, month and
 * day, and buildDateRange turns it into the beginDate and endDate strings that every request
 * sends. The selected tab index decides the transaction type code. refreshList and loadNextPage
 * hand work to new threads, where queryTypeCounts, fetchFirstPage and fetchNextPage make blocking
 * service calls, keep each reply in a field and post UI work back through runOnUiThread. The
 * paging state in currentPage and totalPages is shared by those calls, so loadNextPage does
 * nothing until a first page has reported its total.
 */
package com.unionpay.minipay.newUI.LatestTransactions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.unionpay.minipay.app.R;
import com.unionpay.minipay.newUI.CommonApplication;
import com.unionpay.minipay.newUI.util.HexUtil;
import com.unionpay.minipay.newUI.util.ProgressHelper;
import com.unionpay.minipay.newUI.user.model.DataGetLatestTransaction;
import com.unionpay.minipay.newUI.user.model.DataQueryTransTypeCount;
import com.unionpay.minipay.newUI.user.model.RecvGetLatestTransactions;
import com.unionpay.minipay.newUI.user.model.RecvQueryTransTypeCount;
import com.unionpay.minipay.newUI.user.model.SendGetLatestTransactions;
import com.unionpay.minipay.newUI.user.model.SendQueryTransTypeCount;
import com.unionpay.minipay.newUI.user.service.UserApi;
import com.unionpay.minipay.newUI.user.util.DesCipher;
import com.unionpay.minipay.newUI.user.util.HexDecoder;

import java.util.ArrayList;
import java.util.Calendar;

public class LatestTransactionsActivity extends Activity {
	ArrayList<DataGetLatestTransaction> transactions;
	/**
	 * Index of the active tab: 0 all, 1 purchase, 2 loading money, 3 transfer. The request
	 * builders read it to pick the type code, so it must be set before a reload starts.
	 */
	int selectedTab;
	TextView allCountView, purchaseCountView, loadCountView, transferCountView,
			amountView, dateView;
	ListView listView;
	/**
	 * Calendar fields of the chosen month. month is zero-based, as Calendar returns it, so every
	 * label and date string adds 1.
	 */
	int year, month, day;
	/**
	 * yyyyMMdd bounds of the chosen month, rebuilt by buildDateRange whenever year or month
	 * changes.
	 */
	private String beginDate, endDate;
	ProgressHelper loadingManager;
	/**
	 * Last replies from the service, written on a worker thread and read by the tasks it posts to
	 * the UI thread right afterwards.
	 */
	RecvGetLatestTransactions latestResponse;
	RecvQueryTransTypeCount typeCountResponse;
	TransactionsAdapter adapter;
	private LinearLayout tab1Layout;
	private LinearLayout tab2Layout;
	private LinearLayout tab3Layout;
	private LinearLayout tab4Layout;
	private TextView tab1Title;
	private TextView tab2Title;
	private TextView tab3Title;
	private TextView tab4Title;
	private CommonApplication app;
	private UserApi transactionService;
	/**
	 * pageSize is sent with every list request. currentPage is one-based, and totalPages is filled
	 * only by a successful first page.
	 */
	private final int pageSize = 10;
	private int currentPage = 1;
	private int totalPages = 0; // total number of pages, unknown at first
	/**
	 * Set back to 0 each time the first page is fetched again.
	 */
	int itemOffset = 0;
	int pendingCount = 0;
	private View.OnClickListener clickListener = new ClickHandler(this);

/**
 * Depth-first search of a view tree that returns the first DatePicker, testing each child before
 * descending into it. A null group, or a tree without a picker, gives null.
 */
private DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

  /**
   * Initialize GUI with default values and styles,
   *  while catching the TextView objects for later use
   */
	private void initViews() {
		app = (CommonApplication) getApplication();
		transactionService = app.getUserService();
		View headerView = findViewById(R.id.latest_transactions_activity_header);
		View closeButton = headerView
				.findViewById(R.id.btn_activity_header_back);
		closeButton.setOnClickListener(clickListener);
		ImageView titleImageView = (ImageView) headerView
				.findViewById(R.id.iv_activity_header_title);
		titleImageView.setImageResource(R.drawable.bg_title_latest_trans_small);
		allCountView = findViewById(R.id.tv_latest_transactions_activity_all);
		amountView = findViewById(R.id.tv_latest_transactions_activity_amount);
		loadCountView = findViewById(R.id.tv_latest_transactions_activity_load);
		purchaseCountView = findViewById(R.id.tv_latest_transactions_activity_purchase);
		transferCountView = findViewById(R.id.tv_latest_transactions_activity_transfer);
		// dateView must be looked up before initDate runs, because initDate writes the month label
		// into it.
		dateView = findViewById(R.id.tv_latest_transactions_activity_date);
		dateView.setOnClickListener(clickListener);
		tab1Layout = findViewById(R.id.ll_latest_transactions_activity_tab1);
		tab2Layout = findViewById(R.id.ll_latest_transactions_activity_tab2);
		tab3Layout = findViewById(R.id.ll_latest_transactions_activity_tab3);
		tab4Layout = findViewById(R.id.ll_latest_transactions_activity_tab4);
		tab1Title = findViewById(R.id.tv_latest_transactions_activity_tab1_title);
		tab2Title = findViewById(R.id.tv_latest_transactions_activity_tab2_title);
		tab3Title = findViewById(R.id.tv_latest_transactions_activity_tab3_title);
		tab4Title = findViewById(R.id.tv_latest_transactions_activity_tab4_title);
		tab1Layout.setOnClickListener(clickListener);
		tab2Layout.setOnClickListener(clickListener);
		tab3Layout.setOnClickListener(clickListener);
		tab4Layout.setOnClickListener(clickListener);
		dateView.getPaint().setFakeBoldText(true);
		// initDate fills beginDate and endDate, which the first refreshList below already sends.
		initDate();
		listView = findViewById(R.id.lv_latest_transactions_activity_list);
		listView.setOnScrollListener(new LoadMoreScrollListener(this));
		// The progress helper comes from the application object and is bound to this activity
		// before refreshList calls show on it.
		loadingManager = app.getProgressHelper();
		loadingManager.init(this);
		selectedTab = 0; // current tab
		refreshList();
	}

	void selectTab(int tabId) {
		// Tapping the tab that is already active starts no reload.
		if (selectedTab == tabId) {
			return;
		}
		switch (tabId) {
		case 0:
			allCountView.setText("0");
			break;
		case 1:
			purchaseCountView.setText("0");
			break;
		case 2:
			loadCountView.setText("0");
			break;
		case 3:
			transferCountView.setText("0");
			break;
		// An index outside 0 to 3 returns before anything changes.
		default:
			return;
		}
		amountView.setText("");
		// The new tab is styled and selectedTab is updated before refreshList, because the request
		// builders read selectedTab to choose the type code.
		highlightTab(tabId);
		unhighlightTab(selectedTab);
		selectedTab = tabId;
		refreshList();
	}

	/**
	 * Writes the total and the three per-type counts from a type-count reply. Entries with a null
	 * type or count are skipped, and types other than 9, 5 and 3 are ignored. transTp must be a
	 * decimal string, since Integer.valueOf parses it.
	 */
	void updateTypeCounts(RecvQueryTransTypeCount tc) {
		String sum = tc.getTotalCount(); // Total count
		if (sum != null)
			allCountView.setText(sum);
		ArrayList<DataQueryTransTypeCount> alltc = tc.getData();
		for (int i = 0; i < alltc.size(); i++) {
			if (alltc.get(i).getTransTp() != null
					&& alltc.get(i).getTransCount() != null) {
				switch (Integer.valueOf(alltc.get(i).getTransTp())) {
				case 9: // transfer
					transferCountView.setText(alltc.get(i).getTransCount());
					break;
				case 5: // purchase, not loading money, which is TX type 3
					purchaseCountView.setText(alltc.get(i).getTransCount());
					break;
				case 3: // loading money
					loadCountView.setText(alltc.get(i).getTransCount());
					break;
				}
			}
		}
	}

	/**
	 * Sets the stored date to today, shows it as year and one-based month in the date label, then
	 * derives the request range from it.
	 */
	private void initDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar months start at 0, so index 2 is shown as 3.
		dateView.setText(year + "年" + (month + 1) + "月");
		buildDateRange();
	}

	/**
	 * Gives the tab at tabId the active colours (white_smoke background, light_black text).
	 * unhighlightTab applies the reverse pair. Indices outside 0 to 3 change nothing in either
	 * method.
	 */
	private void highlightTab(int tabId) {
		switch (tabId) {
		case 0:
			tab1Layout.setBackgroundColor(getResources().getColor(
					R.color.white_smoke));
			tab1Title.setTextColor(getResources()
					.getColor(R.color.light_black));
			allCountView.setTextColor(getResources().getColor(
					R.color.light_black));
			break;
		case 1:
			tab2Layout.setBackgroundColor(getResources().getColor(
					R.color.white_smoke));
			tab2Title.setTextColor(getResources()
					.getColor(R.color.light_black));
			purchaseCountView.setTextColor(getResources().getColor(
					R.color.light_black));
			break;
		case 2:
			tab3Layout.setBackgroundColor(getResources().getColor(
					R.color.white_smoke));
			tab3Title.setTextColor(getResources()
					.getColor(R.color.light_black));
			loadCountView.setTextColor(getResources().getColor(
					R.color.light_black));
			break;
		case 3:
			tab4Layout.setBackgroundColor(getResources().getColor(
					R.color.white_smoke));
			tab4Title.setTextColor(getResources()
					.getColor(R.color.light_black));
			transferCountView.setTextColor(getResources().getColor(
					R.color.light_black));
			break;
		}
	}

	/**
	 * Builds beginDate and endDate as yyyyMMdd strings that cover the whole chosen month. Months
	 * below 10 get a leading zero, so month index 8 gives 09 and the range yyyy0901 to yyyy0930.
	 */
	final void buildDateRange() {
		beginDate = "" + year;
		if (month + 1 < 10) {
			beginDate += "0";
		}
		beginDate += (month + 1);
		beginDate += "01";
		endDate = "" + year;
		if (month + 1 < 10) {
			endDate += "0";
		}
		endDate += month + 1;
		// Picks the month's last day. February follows the Gregorian rule: a year divisible by 100
		// but not by 400 gets 28, and one divisible by 400 gets 29.
		switch (month + 1) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			endDate += "31";
			break;
		case 2:
			// Judge whether it is a leap year
			if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
				endDate += "29";
			} else {
				endDate += "28";
			}
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			endDate += "30";
			break;
		// A month outside 1 to 12 leaves endDate with no day part.
		default:
			break;
		}
	}

	private void unhighlightTab(int tabId) {
		switch (tabId) {
		case 0:
			tab1Layout.setBackgroundColor(getResources().getColor(
					R.color.light_black));
			tab1Title.setTextColor(getResources()
					.getColor(R.color.white_smoke));
			allCountView.setTextColor(getResources().getColor(
					R.color.white_smoke));
			break;
		case 1:
			tab2Layout.setBackgroundColor(getResources().getColor(
					R.color.light_black));
			tab2Title.setTextColor(getResources()
					.getColor(R.color.white_smoke));
			purchaseCountView.setTextColor(getResources().getColor(
					R.color.white_smoke));
			break;
		case 2:
			tab3Layout.setBackgroundColor(getResources().getColor(
					R.color.light_black));
			tab3Title.setTextColor(getResources()
					.getColor(R.color.white_smoke));
			loadCountView.setTextColor(getResources().getColor(
					R.color.white_smoke));
			break;
		case 3:
			tab4Layout.setBackgroundColor(getResources().getColor(
					R.color.light_black));
			tab4Title.setTextColor(getResources()
					.getColor(R.color.white_smoke));
			transferCountView.setTextColor(getResources().getColor(
					R.color.white_smoke));
			break;
		}
	}

	final void showDatePicker() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = View.inflate(this, R.layout.date_time_dialog, null);
		final DatePicker datePicker = (DatePicker) v
				.findViewById(R.id.date_picker);
		builder.setView(v);
		// init takes a zero-based month, the same convention as the month field, and no change
		// listener. The confirm listener gets this picker so it can read the choice.
		datePicker.init(year, month, day, null);
		builder.setTitle("选取日期");
		builder.setPositiveButton("确  定",
				new DatePickerConfirmListener(this, datePicker));
		builder.setNegativeButton("取  消", new DialogCancelListener(this));
		Dialog dialog = builder.create();
		// The dialog must be shown before the search, since the picker is found through the
		// window's decor view. The hiding step assumes the picker's first child has a first child
		// holding at least three children, and it hides the one at index 2.
		dialog.show();
		// Hide the third field of the picker
		DatePicker datePickerView = findDatePicker((ViewGroup) dialog.getWindow()
				.getDecorView());
		((ViewGroup) ((ViewGroup) datePickerView.getChildAt(0)).getChildAt(0))
				.getChildAt(2).setVisibility(View.GONE);
	}

	/** Reload from the beginning of a selected tab */
	final void refreshList() {
		// The progress indicator is shown on the calling thread, and the reload then runs on a new
		// thread so the network work stays off the UI thread.
		loadingManager.show();
		new Thread(new ReloadAllTask(this)).start();
	}

	/** Load the next page */
	final void loadNextPage() {
		// Only pages up to totalPages are requested. At currentPage 3 of 3 nothing happens, and
		// while totalPages is still 0 this never loads.
		if (currentPage < totalPages) {
			loadingManager.show();
			new Thread(new ReloadTransactionsTask(this)).start();
		}
	}

	/**
	 * Blocking call meant for a worker thread. It asks the service for per-type counts between
	 * beginDate and endDate and posts the result handling back with runOnUiThread.
	 */
	final void queryTypeCounts() {
		SendQueryTransTypeCount loadingRequest = new SendQueryTransTypeCount();
		// The conversation key's bytes go to HexDecoder.hexToBytes with their full length. A null
		// result skips the whole method, so nothing is sent and no task is posted.
		byte[] desKey = HexDecoder.hexToBytes(app.getConversationKey().getBytes(),
				app.getConversationKey().getBytes().length);
		if (desKey != null) {
			byte[] enc = DesCipher.encrypt(app.getPortalUserId().getBytes(),
					desKey);
			// If encryption or hex conversion yields null, the encrypted user id stays unset but
			// the request is still sent.
			if (enc != null) {
				String encStr = HexUtil.bytesToHexUpper(enc);
				if (encStr != null) {
					loadingRequest.setEncryptCdhdUsrId(encStr);
				}
			}
			loadingRequest.setSource(app.getAppVersion());
			loadingRequest.setVersion(app.getSdkBuild());
			loadingRequest.setTermSn(app.getSessionToken());
			loadingRequest.setBeginDt(beginDate);
			loadingRequest.setEndDt(endDate);
			loadingRequest.setConversationKey(app.getConversationKey());
			loadingRequest.setUniIdentifier(app.getDeviceSerial());
			loadingRequest.setUser_agent(app.getPlatform());
			typeCountResponse = transactionService
					.queryTransTypeCount(loadingRequest);
			// Only the status "000000" counts as success. A null reply or a null status code posts
			// no task at all.
			if (typeCountResponse != null
					&& typeCountResponse.getStatusCode() != null) {
				if (!typeCountResponse.getStatusCode().equals("000000")) {
					runOnUiThread(new ShowErrorTask(this));
				} else {
					// A successful reply with null data posts nothing.
					if (typeCountResponse.getData() != null) {
						runOnUiThread(new ShowStatusTask(this));
					}
					return;
				}
			}
		}
	}

	/** Reset all lists and fetch the first page */
	final void fetchFirstPage() {
		// Paging starts over before the request is built, so page 1 is always the one asked for.
		itemOffset = 0;
		currentPage = 1;
		SendGetLatestTransactions loadingRequest = new SendGetLatestTransactions();
		byte[] desKey = HexDecoder.hexToBytes(app.getConversationKey().getBytes(),
				app.getConversationKey().getBytes().length);
		if (desKey != null) {
			byte[] enc = DesCipher.encrypt(app.getPortalUserId().getBytes(),
					desKey);
			if (enc != null) {
				String encStr = HexUtil.bytesToHexUpper(enc);
				if (encStr != null) {
					loadingRequest.setCdhdUsrId(encStr);
				}
			}
			loadingRequest.setConversationKey(app.getConversationKey());
			loadingRequest.setUniIdentifier(app.getDeviceSerial());
			loadingRequest.setUser_agent(app.getPlatform());
			loadingRequest.setSource(app.getAppVersion());
			loadingRequest.setVersion(app.getSdkBuild());
			loadingRequest.setPageSize("" + pageSize);
			loadingRequest.setCurrentPage("" + currentPage);
			loadingRequest.setBeginDt(beginDate);
			loadingRequest.setEndDt(endDate);
			loadingRequest.setTermSn(app.getSessionToken());
			// The term suffix is the last four characters of the session token. For example, a
			// 10-character token gives substring(6, 10). A null token or one shorter than 4 leaves
			// the suffix unset.
			if (app.getSessionToken() != null
					&& app.getSessionToken().length() >= 4) {
				String sn = app.getSessionToken();
				loadingRequest.setTermSuffix(sn.substring(
						sn.length() - 4, sn.length()));
			}
			// Tab 1 maps to type 5, tab 2 to 3 and tab 3 to 9. Tab 0, or any other value, sends a
			// null type.
			switch (selectedTab) {
			// 0 -- all; 1 -- purchase; 2 -- loading money; 3 -- transferring
			case 1:
				loadingRequest.setTransTp("5");
				break;
			case 2:
				loadingRequest.setTransTp("3");
				break;
			case 3:
				loadingRequest.setTransTp("9");
				break;
			default:
				// Empty TX type for "All"
				loadingRequest.setTransTp(null);
				break;
			}
			latestResponse = transactionService
					.getLatestTransactions(loadingRequest);
			// ResetAdapterTask is posted whatever the outcome, including a null reply, before the
			// status is checked.
			runOnUiThread(new ResetAdapterTask(this));
			if (latestResponse != null
					&& latestResponse.getStatusCode() != null) {
				if (!latestResponse.getStatusCode().equals("000000")) {
					runOnUiThread(new ToastRunnable(this));
					return;
				} else {
					// totalPages changes only on success with a non-null total. The total must be
					// a decimal string, since Integer.valueOf parses it.
					String totals = latestResponse.getTotalPage();
					if (totals != null) {
						totalPages = Integer.valueOf(totals);
					}
					runOnUiThread(new RefreshTransactionsTask(this));
				}
			}
		}
	}

	final void fetchNextPage() {
		// Advanced before the request is built so that it names the next page. Both failure
		// branches below step it back again.
		currentPage++;
		SendGetLatestTransactions loadingRequest = new SendGetLatestTransactions();
		byte[] desKey = HexDecoder.hexToBytes(app.getConversationKey().getBytes(),
				app.getConversationKey().getBytes().length);
		if (desKey != null) {
			byte[] enc = DesCipher.encrypt(app.getPortalUserId().getBytes(),
					desKey);
			if (enc != null) {
				String encStr = HexUtil.bytesToHexUpper(enc);
				if (encStr != null) {
					loadingRequest.setCdhdUsrId(encStr);
				}
			}
			loadingRequest.setConversationKey(app.getConversationKey());
			loadingRequest.setUniIdentifier(app.getDeviceSerial());
			loadingRequest.setUser_agent(app.getPlatform());
			loadingRequest.setSource(app.getAppVersion());
			loadingRequest.setVersion(app.getSdkBuild());
			loadingRequest.setPageSize("" + pageSize);
			loadingRequest.setCurrentPage("" + currentPage);
			loadingRequest.setBeginDt(beginDate);
			loadingRequest.setEndDt(endDate);
			loadingRequest.setTermSn(app.getSessionToken());
			if (app.getSessionToken() != null
					&& app.getSessionToken().length() >= 4) {
				String sn = app.getSessionToken();
				loadingRequest.setTermSuffix(sn.substring(
						sn.length() - 4, sn.length()));
			}
			switch (selectedTab) {
			// 0 -- all; 1 -- purchase; 2 -- loading money; 3 -- transferring
			case 1:
				loadingRequest.setTransTp("5");
				break;
			case 2:
				loadingRequest.setTransTp("3");
				break;
			case 3:
				loadingRequest.setTransTp("9");
				break;
			default:
				// Empty TX type for "All"
				loadingRequest.setTransTp(null);
				break;
			}
			latestResponse = transactionService
					.getLatestTransactions(loadingRequest);
			if (latestResponse != null
					&& latestResponse.getStatusCode() != null) {
				if (!latestResponse.getStatusCode().equals("000000")) {
					currentPage--;
					runOnUiThread(new ShowMessageTask(this));
				} else {
					// On success the new page is appended by a posted task, and totalPages is left
					// as the first page set it.
					runOnUiThread(new AppendTransactionsTask(this));
				}
			} else {
				// Not loaded: the next scroll asks for the same page again.
				currentPage--;
			}
		}
	}

	final void resetCounts() {
		// Zeroes only the selected tab's count and clears the amount. The other tabs keep their
		// numbers.
		switch (selectedTab) {
		case 0:
			allCountView.setText("0");
			amountView.setText("");
			break;
		case 1:
			purchaseCountView.setText("0");
			amountView.setText("");
			break;
		case 2:
			loadCountView.setText("0");
			amountView.setText("");
			break;
		case 3:
			transferCountView.setText("0");
			amountView.setText("");
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.latest_transactions);
		initViews();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The progress helper is held by the application, so it is bound to this activity again
		// when the activity returns after being stopped.
		loadingManager.init(this);
	}
}
