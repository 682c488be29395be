/*
 * Collects a transfer-in card number and starts a transfer either through a paired card device or,
 * in amount mode, through an NFC card session. initViews reads the trans_type extra (8 means
 * amount mode) and hides the nickname or amount row to match; onCreate then builds the session for
 * that mode. The enter button goes through validateInput and then submitTransfer, which sends JSON
 * trade data to the card reader or a query string to the BLE session or a device manager. PIN text
 * comes back through transform, and showSuccess and showFailure open the result screens with
 * trans_type 3.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.unionpay.minipay.newUI.util.HexUtil;
import com.unionpay.minipay.newUI.util.ProgressHelper;
import com.unionpay.minipay.newUI.user.model.DataQueryTransferCardInfo;
import com.unionpay.minipay.newUI.user.model.RecvSaveTransferCardNo;
import com.unionpay.minipay.newUI.user.model.SendSaveTransferCardNo;
import com.unionpay.minipay.newUI.user.service.UserApi;
import com.unionpay.minipay.newUI.user.util.DesCipher;
import com.unionpay.minipay.newUI.user.util.HexDecoder;
import com.unionpay.vpnpay.MiniPayVpnSession;
import com.vpnpay.common.client.CardReader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class TransactionTransferActivity extends Activity implements Transformer {
	CommonApplication app = null;
	private UserApi transferService;
	CheckBox saveCheckBox;
	EditText cardNoInput;
	EditText nickNameInput;
	TextView enterButton;
	TextView cancelButton;
	private TextView accountsText;
	private TextView nfcCardNoText;
	private LayoutInflater inflater;
	ImageView terminalLogo;

	ProgressDialog progressDialog;
	ProgressDialog nfcDialog;
	AlertDialog terminalDialog;
	/**
	 * Set true in initViews and false in onDestroy.
	 */
	boolean active;
	ProgressHelper sessionManager;
	private EditText amountInput;
	/**
	 * Set only from the trans_type extra; it picks the card-reader path over the device path in
	 * submitTransfer, onCreate, onResume and onPause.
	 */
	boolean amountMode;
	private DeviceManager txnManager;

	/**
	 * Built in onCreate only outside amount mode and on SDK 18 or later; it stays null otherwise.
	 */
	VpnChannelHelper nfcSession;
	/**
	 * Set only in amount mode; transform and onNewIntent check it for null before use.
	 */
	MiniPayVpnSession cardReader;
	DataQueryTransferCardInfo transferCardInfo;

	private View.OnKeyListener keyListener = new TransferKeyListener(this);
	private View.OnClickListener clickListener = new TransferClickListener(this);
	/**
	 * handler becomes the application's UI handler and is bound to the BLE device manager;
	 * nfcHandler is given to the card reader and sessionHandler to the channel helper.
	 */
	private final Handler handler = new TransferActivityHandler(this);
	Handler nfcHandler = new TransferResultHandler(this);
	private Handler sessionHandler = new AmountInputHandler(this);
	
	private void initViews() {
		active = true;
		app = ((CommonApplication) getApplication());
		transferService = app.getUserService();
		txnManager = app.getCardDevice();
		app.setUiHandler(handler);
		View titleView = findViewById(R.id.transaction_transfer_activity_header);
		View header_back_btn = titleView
				.findViewById(R.id.btn_activity_header_back);
		ImageView header_title = (ImageView) (titleView
				.findViewById(R.id.iv_activity_header_title));
		header_title.setImageResource(R.drawable.bg_title_transfer);
		header_back_btn.setOnClickListener(clickListener);
		accountsText = findViewById(R.id.tv_transaction_transfer_activity_accounts);
		cardNoInput = findViewById(R.id.et_transaction_transfer_activity_input_cardNo);
		nickNameInput = findViewById(R.id.et_transaction_transfer_activity_input_nickName);
		amountInput = findViewById(R.id.et_transaction_transfer_activity_input_amount);
		saveCheckBox = findViewById(R.id.cb_transaction_transfer_activity_save);
		cancelButton = findViewById(R.id.tv_transaction_transfer_activity_cancel);
		enterButton = findViewById(R.id.tv_transaction_transfer_activity_enter);
		nfcCardNoText = findViewById(R.id.tv_transaction_transfer_activity_input_nfcCardNo);
		accountsText.setOnClickListener(clickListener);
		saveCheckBox.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		enterButton.setOnClickListener(clickListener);
		nfcCardNoText.setOnClickListener(clickListener);
		nickNameInput.setOnKeyListener(keyListener);
		amountInput.setOnKeyListener(keyListener);
		// The progress helper is shared from the application, so init binds it to this activity;
		// onRestart repeats the binding.
		sessionManager = ((CommonApplication) this.getApplication())
				.getProgressHelper();
		sessionManager.init(this);
		inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.terminal, null);
		terminalLogo = v.findViewById(R.id.iv_terminal_logo);
		// The terminal dialog is only built here, with an empty title; terminalLogo keeps a handle
		// to its image view.
		terminalDialog = new AlertDialog.Builder(this).setTitle("").setView(v)
				.create();
		nfcDialog = new ProgressDialog(this);
		nfcDialog.setMessage("请用NFC方式刷转入卡");
		// The tap prompt can be closed with Back but not by touching outside it.
		nfcDialog.setCanceledOnTouchOutside(false);
		nfcDialog.setCancelable(true);
		addInputWatcher(cardNoInput);

		Intent intent = getIntent();
		// Without an intent amountMode keeps its default false; a missing extra reads as 0, which
		// also means transfer mode.
		if (intent != null) {
			int dataType = intent.getIntExtra("trans_type", 0);
			if (dataType == 8) {
				amountMode = true;
			} else {
				amountMode = false;
			}
		}
		// Amount mode hides the saved-accounts link (INVISIBLE keeps its space) and removes the
		// nickname row; transfer mode removes the amount row instead.
		if(amountMode){
			accountsText.setVisibility(View.INVISIBLE);
			View view = findViewById(R.id.ll_transaction_transfer_activity_input_nickName);
			view.setVisibility(View.GONE);
		}else{
			View view = findViewById(R.id.ll_transaction_transfer_activity_input_amount);
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the failure screen with trans_type 3 and the message under failure_info; this activity
	 * is not finished and stays underneath.
	 */
	final void showFailure(String message) {
		Intent intent = new Intent(this, TransactionFailureActivity.class);
		intent.putExtra("trans_type", 3);
		intent.putExtra("failure_info", message);
		this.startActivity(intent);
	}

	/**
	 * Splits on '&' and joins the first four fields, each followed by a newline, dropping any
	 * extra fields: "a&b&c&d&e" gives a, b, c and d on their own lines. Fewer than four fields
	 * give an empty string, and null gives null.
	 */
	final String formatResult(String resultStr) {
		String formatStr = "";
		if (resultStr == null) {
			return null;
		}
		String[] strs = resultStr.split("&");
		// four fields are read below
		if (strs.length >= 4) {
			formatStr += strs[0] + "\n";
			formatStr += strs[1] + "\n";
			formatStr += strs[2] + "\n";
			formatStr += strs[3] + "\n";
		}
		return formatStr;
	}

	final void submitTransfer() {
		// Amount mode hides the buttons and locks the checkbox, then hands the trade to the card
		// reader as JSON.
		if(amountMode){
			cancelButton.setVisibility(View.INVISIBLE);
			enterButton.setVisibility(View.INVISIBLE);
			saveCheckBox.setClickable(false);
			JSONObject tradeInfo = new JSONObject();
			String amount = amountInput.getText().toString();
			// validateInput already rejects an empty amount in this mode; if it is empty anyway,
			// no trade starts.
			if(!amount.equals("")){
				try {
					tradeInfo.put("trade_type", "04");
					// Two zeros are appended to the typed amount, so "12" is sent as "1200".
					tradeInfo.put("trade_amount", amount + "00");
					String transInCard = cardNoInput.getText().toString();
					// Spaces are stripped from the card number here, as in every other place it is
					// read.
					transInCard = transInCard.replaceAll(" ", "");
					tradeInfo.put("transferInCardNo", transInCard);
				} catch (Exception e) {
					e.printStackTrace();
				}
				cardReader.startTrade(tradeInfo.toString());
			}
			
		}else if (app.isLoggedIn() && app.getPortalUserId() != null) {
			// Device path: runs only with a login and a portal user id, otherwise a toast asks the
			// user to log in again.
			app.startScanning();
			String userId = app.getPortalUserId();
			String termId = app.getSessionToken();
			String refer = app.getBuildCode();
			String toCardNo = cardNoInput.getText().toString();
			toCardNo = toCardNo.replaceAll(" ", "");
			// The session key is a hex string; a null key becomes empty and is decoded like any
			// other.
			String tinfO = CommonApplication.getSessionKey();
			if (tinfO == null) {
				tinfO = "";
			}

			AppLogger.info("tinfoString", "length " + tinfO.length());
			byte tbinfo[] = null;
			String sttinfo = null;
			// tinfo is built from the hex-decoded key bytes, Base64-encoded without line breaks,
			// then URL-encoded as UTF-8; if decoding returns null, nothing is sent and the inputs
			// stay enabled.
			tbinfo = HexDecoder.hexToBytes(tinfO.getBytes(), tinfO.getBytes().length);
			if (tbinfo != null) {
				byte encodeBase64[] = Base64.encode(tbinfo, Base64.NO_WRAP);
				// The upper-case hex form is only used to log its length.
				String hexString = HexUtil.bytesToHexUpper(encodeBase64);
				AppLogger.info("base64", "length " + hexString.length());
				try {
					sttinfo = URLEncoder.encode(new String(encodeBase64),
							"UTF-8");
				} catch (UnsupportedEncodingException e1) {
					// Java always supports UTF-8, so this fallback to an empty tinfo is not
					// expected to run.
					e1.printStackTrace();
					sttinfo = "";
				}
				// Inputs are locked before the transaction starts; enableInputs restores them.
				this.disableInputs();
				String transferTxnStr;
				// The BLE session route needs SDK 18 or later and a linked BLE session; it passes
				// 1 in the test environment and 3 in live, and starts nothing if neither mode is
				// selected.
				if(app.getSdkVersion() >= 18 && app.isBleSessionLinked()){
					transferTxnStr = "userId="
							+ userId 
							+ "&terminalId="
							+ termId 
							+ "&transferInCardNo="
							+ toCardNo 
							+ "&mpaychnl=" + refer + "&rich=true" + "&tinfo="
							+ sttinfo;
					if(AppConfig.selectedEnvMode == AppConfig.envModeTest){
						nfcSession.startTransaction(TransactionTypes.TRANSFER, transferTxnStr, 1);
					}else if(AppConfig.selectedEnvMode == AppConfig.envModeLive){
						nfcSession.startTransaction(TransactionTypes.TRANSFER, transferTxnStr, 3);
					}
				}else{
					// Same query string as the BLE branch.
					transferTxnStr = "userId="
							+ userId 
							+ "&terminalId="
							+ termId 
							+ "&transferInCardNo="
							+ toCardNo 
							+ "&mpaychnl=" + refer + "&rich=true" + "&tinfo="
							+ sttinfo;
					AppLogger.info("transferTxnStr", "length " + transferTxnStr.length());
					// With the LE manager linked, the terminal is first bound to this activity's
					// handler; both device routes pass 9 with the same string.
					if (app.isLeManagerLinked()) {
						com.unionpay.minipay.device.BtDeviceManager manager = app.getDeviceManager();
						manager.bindTerminal(this, handler, app.getBluetoothLeManager());
						manager.startTxn(9, transferTxnStr);
					} else
						txnManager.startTxn(9, transferTxnStr);
				}
				
			}
		} else
			ToastUtil.showToast(this, "请重新登录", Toast.LENGTH_LONG);
	}

	/**
	 * Runs ActivityRefreshRunnable on a new thread, not on the UI thread.
	 */
	final void startBackgroundTask() {
		new Thread(new ActivityRefreshRunnable(this)).start();
	}

	/**
	 * Builds a save request for the typed card: the card number without spaces and the nickname,
	 * with acceptor card, bank and mobile left empty.
	 */
	final void saveTransferCard() {
		String cardNO = cardNoInput.getText().toString().replace(" ", "");
		String nickName = nickNameInput.getText().toString();

		SendSaveTransferCardNo sendSaveTransferCardNo = new SendSaveTransferCardNo();
		sendSaveTransferCardNo.setAcpCardNo("");
		sendSaveTransferCardNo.setFwdCardNo(cardNO);
		sendSaveTransferCardNo.setFwdUserNm(nickName);
		sendSaveTransferCardNo.setFwdBankNm("");
		sendSaveTransferCardNo.setMobile("");
		sendSaveTransferCardNo.setSource(app.getAppVersion());
		sendSaveTransferCardNo.setVersion(app.getSdkBuild());

		byte emvdata[] = null;
		// The conversation key is hex-decoded into the DES key that encrypts the portal user id,
		// which is sent as upper-case hex; if decoding fails, no request is made.
		emvdata = HexDecoder.hexToBytes(app.getConversationKey().getBytes(), app.getConversationKey().getBytes().length);
		if (emvdata != null) {
			byte encryptbytes[] = DesCipher.encrypt(app.getPortalUserId()
					.getBytes(), emvdata);
			if (encryptbytes != null) {
				String cdhdidString = HexUtil.bytesToHexUpper(encryptbytes);
				if (cdhdidString != null)
					sendSaveTransferCardNo.setCdhdUsrId(cdhdidString);
			}
			sendSaveTransferCardNo.setConversationKey(app.getConversationKey());
			sendSaveTransferCardNo.setUniIdentifier(app.getDeviceSerial());
			sendSaveTransferCardNo.setUser_agent(app.getPlatform());

			RecvSaveTransferCardNo recvSaveTransferCardNo = transferService.saveTransferCardNo(sendSaveTransferCardNo);
			if (recvSaveTransferCardNo != null
					&& recvSaveTransferCardNo.getStatusCode() != null) {
				if (recvSaveTransferCardNo.getStatusCode().equals("000000")) {

				} else {

				}
			}
		}
	}

	final void showSuccess() {
		Intent intent = new Intent(this, TransSuccessActivity.class);
		intent.putExtra("trans_type", 3);
		this.startActivity(intent);
	}

	/**
	 * Locks the form while a transaction runs: buttons hidden, checkbox fixed, card and nickname
	 * inputs disabled and unfocused; the amount input is left as is.
	 */
	private void disableInputs() {
		accountsText.setVisibility(View.INVISIBLE);
		cancelButton.setVisibility(View.INVISIBLE);
		enterButton.setVisibility(View.INVISIBLE);
		saveCheckBox.setClickable(false);
		cardNoInput.setEnabled(false);
		nickNameInput.setEnabled(false);
		cardNoInput.setFocusable(false);
		cardNoInput.setFocusableInTouchMode(false);
		nickNameInput.setFocusable(false);
		nickNameInput.setFocusableInTouchMode(false);
		cardNoInput.clearFocus();
		nickNameInput.clearFocus();
	}

	/**
	 * Reverses disableInputs, but does not give focus back to any field.
	 */
	final void enableInputs() {
		accountsText.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);
		enterButton.setVisibility(View.VISIBLE);
		saveCheckBox.setClickable(true);
		cardNoInput.setEnabled(true);
		nickNameInput.setEnabled(true);
		cardNoInput.setFocusable(true);
		cardNoInput.setFocusableInTouchMode(true);
		nickNameInput.setFocusable(true);
		nickNameInput.setFocusableInTouchMode(true);
	}

	@Override
	public String transform(String text) {
		if(app.isBleSessionLinked()){
			nfcSession.setPinBlock(text);
		}else{
			if(cardReader != null){
				cardReader.submitPin(text);
			}
		}
		return null;
	}

	protected void addInputWatcher(EditText editText) {
		editText.addTextChangedListener(new CardNumberFormatWatcher(this,
				editText));
	}

	/**
	 * Returns true only when the card number, with spaces removed, is non-empty and, in amount
	 * mode, the amount is non-empty; a toast names the first missing field. emptyFound holds that
	 * result, so true means the input passed.
	 */
	public boolean validateInput() {
		boolean emptyFound = false;
		String cardNo = cardNoInput.getText().toString().replaceAll(" ", "");
		if (cardNo == null || cardNo.equals("")) {
			ToastUtil.showToast(this, "请输入卡号", Toast.LENGTH_LONG);
		} else {
			emptyFound = true;
			if(amountMode){
				String amount = amountInput.getText().toString();
				if(amount == null || amount.equals("")){
					ToastUtil.showToast(this, "请输入金额", Toast.LENGTH_LONG);
					emptyFound = false;
				}
			}
		}
		return emptyFound;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transaction_transfer_activity);
		initViews();
		// Amount mode takes the card reader singleton and configures it with nfcHandler, 1 for the
		// test setting and 3 for live; TransferClickListener reconfigures it with 3 before each
		// submit.
		if(amountMode){
			cardReader = MiniPayVpnSession.getInstance(this);
			if(AppConfig.selectedEnvModeAlt == AppConfig.envModeTestAlt){
				cardReader.configure(this, nfcHandler, 1);
			}else if(AppConfig.selectedEnvModeAlt == AppConfig.envModeLiveAlt){
				cardReader.configure(this, nfcHandler, 3);
			}
		}else{
			// Outside amount mode, SDK 18 or later installs the Bluetooth manager as payment
			// client and builds the channel helper on it.
			if(app.getSdkVersion() >= 18){
				BtDeviceManager manager = BtDeviceManager.getInstance();
				app.setPaymentClient(manager);
				nfcSession = new VpnChannelHelper(this, sessionHandler, app.getPaymentClient());
			}
		}
	}

	@Override
	protected void onDestroy() {
		active = false;
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Binds the shared progress helper to this activity again when it returns to the front.
		sessionManager.init(this);
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		// A card tapped on this screen reaches the NFC session, as on the NFC screen.
		if (CardReader.readIntent(newIntent) == 0 && cardReader != null) {
			cardReader.refreshInteractionTime();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (amountMode) {
			// The NFC reader is on only while this screen is in front and only in amount mode;
			// onPause turns it off again.
			CardReader.enableReader(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (amountMode) {
			CardReader.disableReader(this);
		}
	}
}
