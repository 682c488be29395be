/*
 * Shows the bill for a scanned payment code and carries the payment through to a device or payment
 * session. onCreate reads the scanned text and takes its tn parameter, and a worker thread fetches
 * the order reply; parseOrderMessage then copies that reply into orderInfo. A parsed reply leads
 * to the bill and any discounts, and a failed one to a numbered error. On confirm, a payment
 * either goes straight to submitPayment or, with a discount, passes through fetchRandomNum, which
 * stores the returned number before calling submitPayment. The shared state is orderInfo, whose
 * fields are reused for other order values, together with the discount flags that the click
 * listener reads.
 */
package com.unionpay.minipay.newUI.qrcode;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bt.device.BtDeviceManager;
import com.bt.device.VpnChannelHelper;
import com.telmelio.keypad.Transformer;
import com.unionpay.minipay.app.R;
import com.unionpay.minipay.device.DeviceManager;
import com.unionpay.minipay.newUI.AppConfig;
import com.unionpay.minipay.newUI.AppLogger;
import com.unionpay.minipay.newUI.CommonApplication;
import com.unionpay.minipay.newUI.ToastUtil;
import com.unionpay.minipay.newUI.Transaction.model.TransactionTypes;
import com.unionpay.minipay.newUI.Transactions.TransSuccessActivity;
import com.unionpay.minipay.newUI.Transactions.TransactionFailureActivity;
import com.unionpay.minipay.newUI.util.HexUtil;
import com.unionpay.minipay.newUI.util.ProgressHelper;
import com.unionpay.minipay.newUI.qrcode.model.QrTradeRequest;
import com.unionpay.minipay.newUI.qrcode.model.QrTransInfo;
import com.unionpay.minipay.newUI.qrcode.net.QrNotifyClient;
import com.unionpay.minipay.newUI.qrcode.net.QrNotifyService;
import com.unionpay.minipay.newUI.user.model.DataDiscountUpoint;
import com.unionpay.minipay.newUI.user.model.DataUpointOrderMessage;
import com.unionpay.minipay.newUI.user.model.RecvGetOrderRandomNum;
import com.unionpay.minipay.newUI.user.model.RecvUpointOrderMessage;
import com.unionpay.minipay.newUI.user.model.SendGetOrderRandomNum;
import com.unionpay.minipay.newUI.user.model.SendUpointOrderMessage;
import com.unionpay.minipay.newUI.user.service.UserApi;
import com.unionpay.minipay.newUI.user.util.DesCipher;
import com.unionpay.minipay.newUI.user.util.HexDecoder;
import com.unionpay.vpnpay.MiniPayVpnSession;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易结果
 */
public class ShowResultActivity extends Activity implements
		Transformer {

	private TextView supportPayBtn;
	private TextView cancelBtn;

	private TextView transDateTextView;
	private TextView transNumTextView;
	private TextView amountTextView;
	private TextView merchNameTextView;
	private TextView retryBtn;
	private LinearLayout otherInfoLayout;// 重试
	private LinearLayout billInfoLayout;// 账单信息

	/**
	 * Reason for the last failure shown by showError: 1 for an unusable scan, and 2 to 9 as set by
	 * parseOrderMessage for the first missing piece of the order reply.
	 */
	private int errorCode;

	private TextView newAmountTitleTextView;
	private TextView newAmountTextView;
	private TextView failTextView;
	private Spinner discountActivitySpinner;
	private CheckBox joinDiscountCheckBox;
	/**
	 * Position chosen in the discount spinner. applyDiscount uses it to index the discount list
	 * the spinner was filled from, in the same order.
	 */
	int selectedDiscountIndex;
	String resultMessage;
	/** 终端交易进行中的提示 */
	String pendingContent;
	/**
	 * True only while a discount has passed applyDiscount's success check; the confirm click then
	 * pays discountedAmount instead of the original amount.
	 */
	boolean discountApplied;
	String discountedAmount;

	/**
	 * 请求支付的内容
	 */
	com.unionpay.minipay.newUI.qrcode.model.QrTransInfo orderInfo;

	/**
	 * Set in fetchUpointOrder and reused by fetchRandomNum, so the order fetch must run first.
	 */
	private UserApi userService;

	/**
	 * Created fresh in loadOrderDetails; both notify methods depend on it.
	 */
	private com.unionpay.minipay.newUI.qrcode.net.QrNotifyService sendService;

	private DeviceManager transactionService;

	private QrTradeRequest doneRequest;
	private RecvUpointOrderMessage orderResponse;
	/**
	 * Kept as a field so ShowErrorMessageTask can read its message later on the UI thread.
	 */
	RecvGetOrderRandomNum randomNumResponse;

	CommonApplication commonApp;
	private String scanContents;// 二维码描述
	MiniPayVpnSession paySdk;

	// 交互蒙版
	ProgressHelper sessionHandler;

	/**
	 * Set in initViews and cleared in onDestroy.
	 */
	boolean isActive;
	/**
	 * Set once in onCreate from trans_type. It chooses between paySdk and the device or BLE path
	 * for payment, key encryption and PIN handling.
	 */
	private boolean isNfcPurchase;

	/**
	 * Created only at SDK level 18 or higher; submitPayment reaches it only under that same
	 * condition.
	 */
	VpnChannelHelper secureChannel;

	/**
	 * Each handler receives results for this activity. callbackHandler is registered with the
	 * application and given to the terminal binding, payHandler goes to paySdk, and secureHandler
	 * goes to secureChannel.
	 */
	private final Handler callbackHandler = new TimeoutHandler(this);
	public Handler payHandler = new PayResultHandler(this);
	public Handler secureHandler = new CardPayResultHandler(this);

	ProgressDialog progressDialog;

	/**
	 * 初始化界面
	 */
	private void initViews() {
		isActive = true;
		View activityHeader = findViewById(R.id.create_qrcode_activity_header);
		activityHeader.findViewById(R.id.btn_activity_header_back)
				.setOnClickListener(clickListener);
		ImageView titleImage = (ImageView) activityHeader
				.findViewById(R.id.iv_activity_header_title);
		titleImage.setImageResource(R.drawable.bg_title_scan);

		cancelBtn = findViewById(R.id.tv_create_qrcode_cancel);
		supportPayBtn = findViewById(R.id.tv_create_qrcode_commit);

		transDateTextView = findViewById(R.id.tv_create_qrcode_activity_transDate);
		transNumTextView = findViewById(R.id.tv_create_qrcode_activity_transNum);
		amountTextView = findViewById(R.id.tv_create_qrcode_activity_transAmount);
		merchNameTextView = findViewById(R.id.tv_create_qrcode_activity_merchName);
		retryBtn = findViewById(R.id.tv_create_qrcode_retry);

		supportPayBtn.setOnClickListener(clickListener);
		cancelBtn.setOnClickListener(clickListener);
		retryBtn.setOnClickListener(clickListener);

		otherInfoLayout = findViewById(R.id.ll_create_qrcode_otherInfo);
		billInfoLayout = findViewById(R.id.ll_create_qrcode_billInfo);
		// The bill stays hidden until a parsed order reply leads to showBillInfo.
		billInfoLayout.setVisibility(View.GONE);
		// Needs commonApp, so onCreate assigns it before calling initViews. The same shared helper
		// is re-initialised in onRestart.
		sessionHandler = commonApp.getProgressHelper();
		sessionHandler.init(this);
	}

	/**
	 * 分析交互参数
	 * 
	 * @param respond
	 */
	private boolean parseOrderMessage(RecvUpointOrderMessage respond) {

		boolean parseSuccess = false;
		// Checks the reply in a fixed order and stops at the first gap, so errorCode names the
		// first missing item. It is 2 for a missing or non-"000000" status and 3 for no data, then
		// 4 to 9 for transNumber, merId, merName, orderNumber, orderAmount and orderTime.
		if (respond != null && respond.getStatusCode() != null
				&& respond.getStatusCode().equals("000000")) {
			DataUpointOrderMessage data = respond.getData();
			if (data == null) {
				errorCode = 3;
			} else {
				// transNumber is only checked for presence; the scanned tn already held in
				// currency is kept.
				String transNumber = data.getTransNumber();
				if (transNumber == null || transNumber.equals("")) {
					errorCode = 4;
				} else {
					String merId = data.getMerId();
					if (merId != null && !merId.equals("")) {
						// orderInfo's setters are reused for other values: tn holds the merchant
						// id, createTime the merchant name, remark and merchantName the amount,
						// and amount the order time.
						orderInfo.setTn(merId);
						String merchantName = data.getMerName();
						if (merchantName != null && !merchantName.equals("")) {
							orderInfo.setCreateTime(merchantName);

							String orderNumber = data.getOrderNumber();
							if (orderNumber != null
									&& !orderNumber.equals("")) {
								orderInfo.setOrderId(orderNumber);

								String orderAmount = data.getOrderAmount();
								if (orderAmount != null
										&& !orderAmount.equals("")) {
									// remark keeps the original amount, so it can be restored
									// after merchantName is overwritten by a discounted total.
									orderInfo.setRemark(orderAmount);
									orderInfo.setMerchantName(orderAmount);

									String orderTime = data.getOrderTime();
									if (orderTime != null
											&& !orderTime.equals("")) {
										orderInfo.setAmount(orderTime);
										parseSuccess = true;
									} else {
										errorCode = 9;
									}
								} else {
									errorCode = 8;
								}
							} else {
								errorCode = 7;
							}
						} else {
							errorCode = 6;
						}
					} else {
						errorCode = 5;
					}

				}
			}
		} else {
			errorCode = 2;
		}
		return parseSuccess;
	}

	/**
	 * Expects at least 14 characters laid out as year, month, day, hour, minute and second.
	 * Shorter or null input yields an empty string, and extra characters are ignored. For example,
	 * "12345678901234" becomes "1234.56.78  90:12:34".
	 */
	private String formatDateTime(String dateTime) {

		String parsedDt = "";
		if (dateTime == null) {
			parsedDt = "";
		} else if (dateTime.length() < 14) {
			parsedDt = "";
		} else {
			String year = dateTime.substring(0, 4);
			String month = dateTime.substring(4, 6);
			String day = dateTime.substring(6, 8);
			String hour = dateTime.substring(8, 10);
			String min = dateTime.substring(10, 12);
			String sec = dateTime.substring(12, 14);
			parsedDt = year + "." + month + "." + day + "  " + hour + ":" + min
					+ ":" + sec;
		}

		return parsedDt;
	}

	/**
	 * Swaps the error panel for the bill and fills it from the reused orderInfo fields: order time
	 * from amount, merchant name from createTime and amount from merchantName.
	 */
	final void showBillInfo() {
		billInfoLayout.setVisibility(View.VISIBLE);
		otherInfoLayout.setVisibility(View.GONE);
		String dateString = formatDateTime(orderInfo.getAmount());
		this.transDateTextView.setText(dateString);
		this.transNumTextView.setText(orderInfo.getOrderId());
		merchNameTextView.setText(orderInfo.getCreateTime());
		String amountString = formatAmount(orderInfo.getMerchantName());
		amountTextView.setText(amountString);
	}

	/**
	 * Treats the input as a whole number whose last two digits are the fraction. "5" gives
	 * "￥0.05", "42" gives "￥0.42" and "12345" gives "￥123.45", while null or empty gives an empty
	 * string. The characters are not checked to be digits.
	 */
	private String formatAmount(String amountString) {

		String parsedAm = "";
		String yuan = "";
		String fen = "";
		if (amountString != null && amountString.length() != 0) {
			if (amountString.length() == 1) {
				parsedAm += "￥";
				parsedAm += "0.0" + amountString;
			} else if (amountString.length() == 2) {
				parsedAm += "￥";
				parsedAm += "0." + amountString;
			} else {
				yuan = amountString.substring(0, amountString.length() - 2);
				fen = amountString.substring(amountString.length() - 2,
						amountString.length());
				parsedAm += "￥";
				parsedAm += yuan + "." + fen;
			}
		}
		return parsedAm;
	}

	/**
	 * Code 1 gets its own message. Any other code is appended to a generic failure text, so the
	 * number shows which check failed.
	 */
	final void showError() {
		TextView failinfo = (TextView) otherInfoLayout
				.findViewById(R.id.tv_create_qrcode_retry_failInfo);
		switch (errorCode) {
		case 1:
			failinfo.setText(getResources().getString(R.string.qrcode_error));
			break;
		default:
			failinfo.setText(getResources().getString(R.string.getBillInfo_fail)
					+ errorCode);
			break;
		}
		billInfoLayout.setVisibility(View.GONE);
		otherInfoLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Both paths send the same order fields from orderInfo. The transport depends on isNfcPurchase
	 * first, then on login, SDK level and link state.
	 */
	final void submitPayment() {

		if (isNfcPurchase) {
			// In NFC mode the order goes to paySdk as JSON, with no login check, and trade_type
			// fixed at "01".
			JSONObject formData = new JSONObject();
			try {
				formData.put("trade_type", "01");
				formData.put("merId", orderInfo.getTn());
				formData.put("trade_amount", orderInfo.getMerchantName());
				formData.put("orderNumber", orderInfo.getOrderId());
				formData.put("trade_time", orderInfo.getAmount());
				formData.put("transNumber", orderInfo.getCurrency());
				formData.put("out_merchant_name", orderInfo.getCreateTime());
				AppLogger.info("nfc_purchase", formData.toString());
				paySdk.startTrade(formData.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Outside NFC mode a logged-in user with a portal id is required; otherwise a toast
			// asks the user to log in again and nothing is sent.
			if (commonApp.isLoggedIn() && commonApp.getPortalUserId() != null) {
				commonApp.startScanning();
				String userId = commonApp.getPortalUserId();
				String terminalId = commonApp.getSessionToken();
				String merId = orderInfo.getTn();
				String orderNumber = orderInfo.getOrderId();
				String orderAmount = orderInfo.getMerchantName();
				String orderTime = orderInfo.getAmount();
				String transNumber = orderInfo.getCurrency();
				String merName = orderInfo.getCreateTime();
				// rcode is the random number that fetchRandomNum stored in notifyUrl; the
				// no-discount click clears it to an empty string beforehand.
				String rcode = orderInfo.getNotifyUrl();
				if (rcode == null) {
					rcode = "";
				}

				// discountId and discountAmount come from payUrl and status. applyDiscount sets
				// them, and the no-discount click resets them to empty and 0.
				String discountId = orderInfo.getPayUrl();
				int discountAmount = orderInfo.getStatus();
				String mpaychnl = commonApp.getBuildCode();

				String tinfoString = CommonApplication.getSessionKey();
				if (tinfoString == null) {
					tinfoString = "";
				}

				AppLogger.info("tinfoString", "length " + tinfoString.length());

				String encodedTinfo = "";
				byte[] seed = tinfoString.getBytes();
				int seedLen = seed.length;
				// The session key is hex text. It is turned into bytes, Base64-encoded without
				// line breaks and URL-encoded as tinfo. If hex decoding returns null, nothing is
				// sent and the buttons stay enabled.
				seed = HexDecoder.hexToBytes(seed, seedLen);
				if (seed != null) {
					byte[] encodedSeed = Base64.encode(seed, Base64.NO_WRAP);
					AppLogger.info("base64", "length " + encodedSeed.length);
					try {
						encodedTinfo = URLEncoder.encode(new String(encodedSeed), "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}

					// Buttons are locked before sending so the order cannot be submitted twice;
					// enableButtons undoes this.
					disableButtons();
					// Below SDK 18, or without a linked BLE session, the query string goes to a
					// terminal device. Otherwise it goes through secureChannel, which exists only
					// at SDK 18 and above.
					if (commonApp.getSdkVersion() < 18
							|| !commonApp.isBleSessionLinked()) {
						String purchaseTxnStr = "userId=" + userId
								+ "&terminalId=" + terminalId + "&"
								+ "acqCode=&" + "merId=" + merId + "&"
								+ "orderNumber=" + orderNumber + "&"
								+ "orderAmount=" + orderAmount + "&"
								+ "orderTime=" + orderTime + "&"
								+ "transNumber=" + transNumber + "&"
								+ "discountId=" + discountId + "&"
								+ "discountAmount=" + discountAmount + "&"
								+ "rcode=" + rcode + "&" + "mpaychnl="
								+ mpaychnl + "&rich=true&tinfo=" + encodedTinfo;
						AppLogger.info("purchaseTxnStr", "length " + purchaseTxnStr.length());

						// With the LE manager linked, the Bluetooth device manager is first bound
						// to this activity and callbackHandler so that its results arrive here.
						// Otherwise the card device taken from the application in onCreate is
						// used.
						if (commonApp.isLeManagerLinked()) {
							com.unionpay.minipay.device.BtDeviceManager btManager = null;
							btManager = commonApp
									.getDeviceManager();

							btManager.bindTerminal(ShowResultActivity.this, callbackHandler,
									commonApp.getBluetoothLeManager());

							btManager.startTxn(5, purchaseTxnStr);
						} else {
							transactionService.startTxn(5, purchaseTxnStr);
						}
					} else {
						String purchaseTxnStr = "userId=" + userId
								+ "&terminalId=" + terminalId + "&"
								+ "acqCode=&" + "merId=" + merId + "&"
								+ "orderNumber=" + orderNumber + "&"
								+ "orderAmount=" + orderAmount + "&"
								+ "orderTime=" + orderTime + "&"
								+ "transNumber=" + transNumber + "&"
								+ "discountId=" + discountId + "&"
								+ "discountAmount=" + discountAmount + "&"
								+ "rcode=" + rcode + "&" + "mpaychnl="
								+ mpaychnl + "&rich=true&tinfo=" + encodedTinfo;

						// The mode argument follows the environment setting; if neither test nor
						// live mode is selected, no transaction is started.
						if (AppConfig.selectedEnvMode == AppConfig.envModeTest) {
							secureChannel.startTransaction(TransactionTypes.PURCHASE,
									purchaseTxnStr,
									1);
						} else if (AppConfig.selectedEnvMode == AppConfig.envModeLive) {
							secureChannel.startTransaction(TransactionTypes.PURCHASE,
									purchaseTxnStr,
									3);
						}
					}
				}
			} else {
				ToastUtil.showToast(this, "请重新登录", Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * Both result screens are started with trans_type 4, and this activity is not finished here.
	 */
	final void startFailureActivity(String respMsg) {
		Intent intent = new Intent(ShowResultActivity.this,
				TransactionFailureActivity.class);
		intent.putExtra("trans_type", 4);
		intent.putExtra("failure_info", respMsg);
		startActivity(intent);
	}

	final void startSuccessActivity() {
		Intent intent = new Intent(ShowResultActivity.this,
				TransSuccessActivity.class);
		intent.putExtra("trans_type", 4);
		startActivity(intent);
	}

	/**
	 * Takes the first non-empty tn parameter after the first '?'. For "x?a=1&tn=&tn=77", the empty
	 * "tn=" is skipped and "77" is used. No '?', a trailing '?' or no usable tn all end with
	 * errorCode 1.
	 */
	private void handleScanContent(String resultStr) {

		// 从二维码内容的查询参数中取出 tn
		int index = resultStr.indexOf("?");
		if (index < 0) {
			AppLogger.info("qrcode", "no ?");
			errorCode = 1;
			showError();
		} else if (index == resultStr.length() - 1) {
			AppLogger.info("qrcode", "after ? , no content");
			errorCode = 1;
			showError();
		} else {

			String msg = resultStr.substring(index + 1);
			String parts[] = msg.split("&");
			for (int i = 0; i < parts.length; i++) {
				String desc = parts[i];
				if (desc.startsWith("tn=") && desc.length() > 3) {
					String tn = desc.substring(3);
					AppLogger.info("tn", tn);

					if (tn != null && !tn.equals("")) {
						// A new orderInfo is created for each scan and holds only the tn, in
						// currency, until the order reply is parsed.
						orderInfo = new QrTransInfo();
						orderInfo.setCurrency(tn);
						loadOrderDetails();
						return;
					}
				}
			}

			errorCode = 1;
			showError();
		}
	}

	/**
	 * Shows the progress mask and leaves the rest to a background thread, keeping that work off
	 * the UI thread.
	 */
	private void loadOrderDetails() {
		sendService = new QrNotifyClient();
		sessionHandler.show();
		new Thread(new ResultRefreshRunnable(this)).start();
	}

	/**
	 * Requests the order for the scanned tn and hands the outcome to the UI thread through
	 * runOnUiThread, with one runnable for a parsed reply and another for a failed one. If key
	 * decoding, encryption or hex conversion gives null, neither runnable is scheduled.
	 */
	final void fetchUpointOrder() {
		this.userService = this.commonApp.getUserService();

		SendUpointOrderMessage reqMessage = new SendUpointOrderMessage();

		reqMessage.setTransNumber(orderInfo.getCurrency());
		reqMessage.setMobile("");
		if (isNfcPurchase) {
			reqMessage.setTermSn(commonApp.getSessionToken());
		} else {
			reqMessage.setTermSn(commonApp.getSessionToken());
		}
		reqMessage.setVersion(commonApp.getSdkBuild());
		reqMessage.setSource(commonApp.getAppVersion());

		// The conversation key is hex text decoded to bytes. It goes to DesCipher.encrypt together
		// with the device serial in NFC mode or the portal user id otherwise, and the upper-case
		// hex result is sent as cdhdUsrId.
		byte[] input = commonApp.getConversationKey().getBytes();
		int lenInput = input.length;
		input = HexDecoder.hexToBytes(input, lenInput);
		if (input != null) {
			byte[] encryptedData;
			if (isNfcPurchase) {
				String device = commonApp.getDeviceSerial();
				encryptedData = DesCipher.encrypt(device.getBytes(), input);
			} else {
				String appSecret = commonApp.getPortalUserId();
				encryptedData = DesCipher.encrypt(appSecret.getBytes(), input);
			}
			if (encryptedData != null) {
				String encryptedHexString = HexUtil
						.bytesToHexUpper(encryptedData);
				if (encryptedHexString != null) {
					reqMessage.setCdhdUsrId(encryptedHexString);
					reqMessage.setUniIdentifier(commonApp.getDeviceSerial());
					reqMessage.setConversationKey(commonApp.getConversationKey());
					reqMessage.setUser_agent(commonApp.getPlatform());
					orderResponse = userService.upointOrderMessage(reqMessage);
					if (parseOrderMessage(orderResponse)) {
						runOnUiThread(new ResultReloadRunnable(this));
					} else {
						runOnUiThread(new ResultRedrawRunnable(this));
					}
				}
			}
		}
	}

	/**
	 * Both notify methods build a fresh request holding only the scanned tn, and they need
	 * sendService from loadOrderDetails.
	 */
	final void sendOrderNotify() {
		this.doneRequest = new QrTradeRequest();
		this.doneRequest.setTn(orderInfo.getCurrency());
		sendService.notifyOrderScanned(doneRequest);
	}

	/**
	 * Resets any earlier discount choice, then shows the promotion panel only when the reply lists
	 * discounts. The panel's views are looked up only here, so they stay null otherwise;
	 * disableButtons and enableButtons check for that.
	 */
	final void showDiscounts() {
		discountApplied = false;
		orderInfo.setPayUrl("");// reset
		DataUpointOrderMessage data = orderResponse.getData();
		if (data == null) {
			return;
		}
		ArrayList<DataDiscountUpoint> promotions = data.getDiscounts();
		if (promotions == null || promotions.size() == 0) {// 没优惠，不显示
			return;
		}
		findViewById(R.id.ll_create_qrcode_activity_promotion).setVisibility(
				View.VISIBLE);
		this.joinDiscountCheckBox = findViewById(R.id.cb_create_qrcode_activity_joinDiscount);
		this.joinDiscountCheckBox.setOnClickListener(clickListener);
		this.newAmountTextView = findViewById(R.id.tv_create_qrcode_activity_newAmount);
		this.newAmountTitleTextView = findViewById(R.id.tv_create_qrcode_activity_title_newAmount);
		this.failTextView = findViewById(R.id.tv_create_qrcode_activity_fail);
		this.discountActivitySpinner = findViewById(R.id.spin_create_qrcode_activity_spinner);

		// Spinner entries are activity names in list order, so a spinner position maps directly to
		// selectedDiscountIndex.
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < promotions.size(); i++) {
			DataDiscountUpoint dataDiscountUpoint = promotions.get(i);
			list.add(dataDiscountUpoint.getActivityName());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		discountActivitySpinner.setAdapter(adapter);

		discountActivitySpinner.setOnItemSelectedListener(new ResultItemSelectedListener(this));
	}

	/**
	 * Checked, it shows the new amount for the selected discount; unchecked, it hides that amount
	 * and drops the discount.
	 */
	final void applyDiscount() {
		if (joinDiscountCheckBox.isChecked()) {
			DataUpointOrderMessage data = orderResponse.getData();
			if (data == null) {
				return;
			}
			ArrayList<DataDiscountUpoint> promotions = data.getDiscounts();
			if (promotions == null || promotions.size() == 0) {
				return;
			}
			DataDiscountUpoint dataDiscountUpoint = promotions
					.get(selectedDiscountIndex);

			String retCode = dataDiscountUpoint.getResultCode();
			boolean success = dataDiscountUpoint.isSuccess();

			if (retCode == null) {
				return;
			}

			String newAmount = "";
			// Only result code "00" with success subtracts the discount from the original amount
			// in remark. For example, remark "1000" with discount 150 gives "850", shown as
			// "￥8.50". The id and amount go into payUrl and status for fetchRandomNum and
			// submitPayment.
			if (retCode.equals("00") && success) {
				newAmount = orderInfo.getRemark();
				String amount = newAmount;
				int offest = dataDiscountUpoint.getDiscountAmount();
				int amountInt = Integer.valueOf(amount);
				amountInt = amountInt - offest;
				newAmount = String.valueOf(amountInt);

				discountedAmount = newAmount;
				discountApplied = true;
				AppLogger.info("discount.getDiscountId()",
						dataDiscountUpoint.getDiscountId());
				orderInfo.setPayUrl(dataDiscountUpoint.getDiscountId());
				orderInfo.setStatus(dataDiscountUpoint.getDiscountAmount());
				failTextView.setVisibility(View.INVISIBLE);
			} else if (retCode.equals("UP06011")) {// 活动次数已用完
				newAmount = orderInfo.getRemark();
				failTextView.setVisibility(View.VISIBLE);
				failTextView.setText("活动的名额已经用完。感谢您的参与。");
				discountApplied = false;
			} else if (retCode.equals("UP06035")) {// 此用户名额已使用完
				newAmount = orderInfo.getRemark();
				failTextView.setVisibility(View.VISIBLE);
				failTextView.setText("您的手机号码已经参加过此活动。感谢您的参与。");
				discountApplied = false;
			} else if (retCode.equals("UP06036")) {// 此卡用户名额已使用完
				newAmount = orderInfo.getRemark();
				failTextView.setVisibility(View.VISIBLE);
				failTextView.setText("您的银行卡已经参加过此活动。感谢您的参与。");
				discountApplied = false;
			} else {
				newAmount = orderInfo.getRemark();
				failTextView.setVisibility(View.VISIBLE);
				failTextView.setText("不可用");
				discountApplied = false;
			}
			this.newAmountTitleTextView.setVisibility(View.VISIBLE);
			this.newAmountTextView.setText(formatAmount(newAmount));
			this.newAmountTextView.setVisibility(View.VISIBLE);
		} else {
			this.newAmountTitleTextView.setVisibility(View.INVISIBLE);
			this.newAmountTextView.setVisibility(View.INVISIBLE);
			failTextView.setVisibility(View.INVISIBLE);
			discountApplied = false;
		}
	}

	final void sendDoneNotify() {

		AppLogger.info("sendDoneNotify", orderInfo.getCurrency());
		this.doneRequest = new QrTradeRequest();
		this.doneRequest.setTn(orderInfo.getCurrency());
		sendService.notifyTransDone(doneRequest);
	}

	final void startPaymentThread() {
		sessionHandler.show();
		new Thread(new ResultCloseRunnable(this)).start();
	}

	/**
	 * Requests a random number tied to the tn and the chosen discount id, using the same key
	 * handling as fetchUpointOrder and its userService. A non-"000000" status shows the server
	 * message as a toast. On success the number is stored in notifyUrl, and submitPayment runs on
	 * the current thread. A null response or status does nothing.
	 */
	final void fetchRandomNum() {
		SendGetOrderRandomNum reqMessage = new SendGetOrderRandomNum();
		byte[] id = commonApp.getConversationKey().getBytes();
		int idLen = id.length;
		id = HexDecoder.hexToBytes(id, idLen);
		if (id != null) {
			byte[] encryptedData;
			if (isNfcPurchase) {
				String device = commonApp.getDeviceSerial();
				encryptedData = DesCipher.encrypt(device.getBytes(), id);
			} else {
				String appSecret = commonApp.getPortalUserId();
				encryptedData = DesCipher.encrypt(appSecret.getBytes(), id);
			}
			if (encryptedData != null) {
				String encryptedHexString = HexUtil
						.bytesToHexUpper(encryptedData);
				if (encryptedHexString != null) {
					reqMessage.setCdhdUsrId(encryptedHexString);
					reqMessage.setConversationKey(commonApp.getConversationKey());
					reqMessage.setUniIdentifier(commonApp.getDeviceSerial());
					reqMessage.setUser_agent(commonApp.getPlatform());
					reqMessage.setTransNumber(orderInfo.getCurrency());
					reqMessage.setDiscountId(orderInfo.getPayUrl());
					reqMessage.setVersion(commonApp.getSdkBuild());
					reqMessage.setSource(commonApp.getAppVersion());
					randomNumResponse = userService.getOrderRandomNum(reqMessage);
					if(randomNumResponse != null && randomNumResponse.getStatusCode() != null){
						if (!randomNumResponse.getStatusCode().equals("000000")) {
							runOnUiThread(new ShowErrorMessageTask(this));
						} else {
							String randomNum = randomNumResponse.getData();
							if (randomNum != null) {
								orderInfo.setNotifyUrl(randomNum);
								submitPayment();
							}
						}
					}
				}
			}
		}
	}

	private void disableButtons() {
		if (joinDiscountCheckBox != null) {
			joinDiscountCheckBox.setClickable(false);
		}
		if (discountActivitySpinner != null) {
			discountActivitySpinner.setClickable(false);
		}
		if (supportPayBtn != null) {
			supportPayBtn.setClickable(false);
		}
	}

	/**
	 * Each view is null-checked because the checkbox and spinner exist only after showDiscounts
	 * has found discounts.
	 */
	final void enableButtons() {
		if (joinDiscountCheckBox != null) {
			joinDiscountCheckBox.setClickable(true);
		}
		if (discountActivitySpinner != null) {
			discountActivitySpinner.setClickable(true);
		}
		if (supportPayBtn != null) {
			supportPayBtn.setClickable(true);
		}
	}

	/**
	 * Returns the secured PIN only in NFC mode. With a linked BLE session the PIN is handed to
	 * secureChannel and null is returned, as it is in every other case.
	 */
	@Override
	public String transform(String pinString) {
		String secPin = null;
		if (isNfcPurchase) {
			secPin = paySdk.submitPin(pinString);
		} else {
			if (commonApp.isBleSessionLinked() == true) {
				secureChannel.setPinBlock(pinString);
			}
		}
		return secPin;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_qrcode);
		// Starts with no order and no discount; an orderInfo appears only once a tn is found in
		// the scan.
		orderInfo = null;
		discountApplied = false;
		commonApp = (CommonApplication) this.getApplication();

		// Registers callbackHandler as the application's UI handler while this screen runs.
		commonApp.setUiHandler(callbackHandler);
		this.transactionService = commonApp.getCardDevice();

		initViews();
		paySdk = MiniPayVpnSession.getInstance(this);
		// The paySdk mode follows the alternate environment setting; with neither value, configure
		// is not called.
		if (AppConfig.selectedEnvModeAlt == AppConfig.envModeTestAlt) {
			paySdk.configure(this,payHandler,
					1);
		} else if (AppConfig.selectedEnvModeAlt == AppConfig.envModeLiveAlt) {
			paySdk.configure(this,payHandler,
					3);
		}
		// At SDK 18 and above, the Bluetooth manager becomes the application's payment client and
		// secureChannel is built on it, matching the branch in submitPayment.
		if (commonApp.getSdkVersion() >= 18) {
			BtDeviceManager btManager = null;
			btManager = BtDeviceManager.getInstance();

			commonApp.setPaymentClient(btManager);
			secureChannel = new VpnChannelHelper(this,
					secureHandler, commonApp.getPaymentClient());

		}

		Intent intent = getIntent();
		if (intent != null) {
			int transType = intent.getIntExtra("trans_type", 0);
			// Only trans_type 5 selects NFC mode; a missing extra defaults to 0, which does not
			// select it.
			if (transType == 5) {
				isNfcPurchase = true;
			} else {
				isNfcPurchase = false;
			}
		}

		scanContents = "";
		Intent scanIntent = getIntent();
		if (scanIntent != null) {
			scanContents = scanIntent.getStringExtra("SCAN_CONTENTS");
			try {
				// A leading UTF-8 byte order mark is removed, so the tn search starts at the real
				// content.
				byte[] bom = scanContents.getBytes("UTF-8");
				if (bom.length >= 3 && bom[0] == (byte) 0xef
						&& bom[1] == (byte) 0xbb && bom[2] == (byte) 0xbf) {
					AppLogger.info("Bom", "Bom");
					byte[] clean = Arrays.copyOfRange(bom, 3,bom.length);
					scanContents = new String(clean, "UTF-8");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				scanContents = null;
			}
			if (scanContents != null) {
				AppLogger.info("qrcode_content", scanContents);
				handleScanContent(scanContents);
			}
		}

	}

	/**
	 * Field initialisers run during construction, so this listener already exists when onCreate
	 * calls initViews to attach it.
	 */
	private View.OnClickListener clickListener = new ResultClickListener(this);

	@Override
	protected void onDestroy() {
		isActive = false;
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		// The progress helper is shared through the application, so it is re-initialised for this
		// activity whenever the activity comes back to the front.
		super.onRestart();
		// 重新注册刷新监听
		sessionHandler.init(this);
	};

}
