/*
 * Balance-query screen that runs in one of two modes, chosen by the launching intent. In NFC mode
 * (trans_type CARD_BINDING) it sends a JSON trade request through a MiniPayVpnSession and turns on
 * the phone's card reader. In the other mode it builds a query string from the logged-in session
 * and sends it over the BLE payment channel, a Bluetooth LE device manager or the application's
 * card device. onCreate calls initViews to set the mode, creates that mode's helper and then calls
 * sendBalanceQuery, so the helper must exist before the query runs. Results are shown by the
 * showBalance methods, and transform sends a keypad PIN to the active channel.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bt.device.VpnChannelHelper;
import com.google.gson.Gson;
import com.unionpay.vpnpay.MiniPayVpnSession;
import com.telmelio.keypad.Transformer;
import com.unionpay.minipay.app.R;
import com.unionpay.minipay.device.BtDeviceManager;
import com.unionpay.minipay.device.DeviceManager;
import com.unionpay.minipay.newUI.AppConfig;
import com.unionpay.minipay.newUI.AppLogger;
import com.unionpay.minipay.newUI.CommonApplication;
import com.unionpay.minipay.newUI.ToastUtil;
import com.unionpay.minipay.newUI.Transaction.model.BalanceInfo;
import com.unionpay.minipay.newUI.Transaction.model.TransactionTypes;
import com.unionpay.minipay.newUI.util.HexUtil;
import com.unionpay.minipay.newUI.util.ProgressHelper;
import com.unionpay.minipay.newUI.user.util.HexDecoder;
import com.vpnpay.common.client.CardReader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 余额查询
 */
public class TransactionBalanceActivity extends Activity implements Transformer{
	
	/**
	 * One listener serves the back button, the query view and the balance view.
	 */
	private View.OnClickListener clickListener = new BalanceClickListener(this);
	/**
	 * Registered with the application as the UI handler, and given to the LE device manager when
	 * that path is used.
	 */
	private final Handler resultHandler = new TransactionBalanceHandler(this);
	private TextView queryView;
	CommonApplication app;
	/**
	 * Given to nfcHelper.configure in NFC mode.
	 */
	public Handler balanceHandler = new BalanceResultHandler(this);
	/**
	 * Given to the VpnChannelHelper that onCreate creates on SDK 18 and later.
	 */
	public Handler nfcHandler = new BalanceQueryHandler(this);
	private DeviceManager requester;
	/**
	 * Stays null in NFC mode and below SDK 18, so the BLE branches rely on the SDK check made in
	 * onCreate.
	 */
	VpnChannelHelper pbocClient;
	String pendingData;
	private LayoutInflater inflater;
	ImageView logoView;
	AlertDialog dialog;
	ProgressHelper statusHelper;
	ProgressDialog progressDialog;
    private boolean nfcMode;
    MiniPayVpnSession nfcHelper;
    TextView balanceView;
    /**
     * True from initViews until onDestroy.
     */
    boolean active;
    <T> T parseJson(String jsonStr, Class<T> classOfT) {
    	T obj = null;
    	if (jsonStr != null) {
    		Gson gson = new Gson();
    		try {
    			obj = gson.fromJson(jsonStr, classOfT);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	return obj;
    }
    
	/**
	 * Registers resultHandler with the application before anything else, so results can reach this
	 * screen. If the intent is null, nfcMode keeps its default of false.
	 */
	private void initViews() {
		active = true;
		app = (CommonApplication)getApplication();
		app.setUiHandler(resultHandler);
		requester = app.getCardDevice();
		
		View header = findViewById(R.id.transaction_balance_activity_header);
		View backButton = header.findViewById(R.id.btn_activity_header_back);
		ImageView titleImage = header.findViewById(R.id.iv_activity_header_title);
		titleImage.setImageResource(R.drawable.bg_title_balance);
		backButton.setOnClickListener(clickListener);
		queryView = findViewById(R.id.tv_transaction_balance_activity_query);
		queryView.setOnClickListener(clickListener);
		balanceView = findViewById(R.id.tv_transaction_balance_activity_balance);
		balanceView.setOnClickListener(clickListener);
		statusHelper = app.getProgressHelper();
		statusHelper.init(this);
		inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.terminal, null);
		logoView = layout.findViewById(R.id.iv_terminal_logo);
		dialog = new android.app.AlertDialog.Builder(this).setTitle("").setView(layout).create();
		
		Intent intent = getIntent();
		if (intent != null) {
			int txnType = intent.getIntExtra("trans_type", 0);
			if (txnType == TransactionTypes.CARD_BINDING) {
				nfcMode = true;
			} else {
				nfcMode = false;
			}
		}
		
		showNfcDisplayText();
	}
	
	/**
	 * Opens the failure screen and passes the failure text as an extra.
	 */
	final void showFailure(String info) {
		Intent intent = new Intent(TransactionBalanceActivity.this, TransactionFailureActivity.class);
		intent.putExtra("trans_type", TransactionTypes.TERM_RIGISTER);
		intent.putExtra("failure_info", info);
		startActivity(intent);
	}
	
	/**
	 * Formats text that starts with "D" followed by one amount in cents, or "C" followed by two
	 * 12-digit cent amounts. Any other text, or null, gives "". Parsing with Integer.valueOf
	 * removes leading zeros, and a point is then placed two digits from the right: 5 becomes 0.05,
	 * 42 becomes 0.42 and 1234 becomes 12.34.
	 */
	final String formatAccountInfo(String inputInfo){
		String outputInfo = "";
		
		if(null==inputInfo){
			return "";
		}
		
		if(inputInfo.startsWith("D")){
			outputInfo += "账户类型:借记\n";
			outputInfo += "账面余额:";
			// Everything after "D" is read as one int. Non-digits or values above 2147483647 throw
			// NumberFormatException.
			int balance = Integer.valueOf(inputInfo.substring(1, inputInfo.length()));
			String balStr = String.valueOf(balance);
			if(1==balStr.length()){
				balStr = "0.0" + balStr;
			}
			else if (2==balStr.length()) {
				balStr = "0." + balStr;
			}
			else {
				balStr = balStr.substring(0, balStr.length() - 2) + "."+balStr.substring(balStr.length() - 2, balStr.length());
			}
			outputInfo += "￥";
			outputInfo += balStr;
		}
		else if(inputInfo.startsWith("C")){
			outputInfo += "账户类型:贷记\n";
			outputInfo += "账面余额:";
			
			//转换余额
			int balance = Integer.valueOf(inputInfo.substring(1, 13));
			
			// Characters 1 to 12 are shown as the ledger balance. For example, 000000012345
			// becomes 12345 and is shown as 123.45.
			String balStr = String.valueOf(balance);
			if(1==balStr.length()){
				balStr = "0.0" + balStr;
			}
			else if (2==balStr.length()) {
				balStr = "0." + balStr;
			}
			else {
				balStr = balStr.substring(0, balStr.length() - 2) + "."+balStr.substring(balStr.length() - 2, balStr.length());
			}
			outputInfo += "￥";
			outputInfo += balStr;
			outputInfo += "\n";
			
			//转换额度
			outputInfo += "可用余额:";
			
			// Characters 13 to 24 are shown as the available balance. Input shorter than 25
			// characters throws StringIndexOutOfBoundsException here.
			int lim = Integer.valueOf(inputInfo.substring(13, 25));
			String limStr = String.valueOf(lim);
			if(1==limStr.length()){
				limStr = "0.0" + limStr;
			}
			else if (2==limStr.length()) {
				limStr = "0." + limStr;
			}
			else {
				limStr = limStr.substring(0, limStr.length() - 2) + "."+limStr.substring(limStr.length() - 2, limStr.length());
			}
			outputInfo += "￥";
			outputInfo += limStr;
		}
		
		return outputInfo;
	}

	/**
	 * In NFC mode it clears the display and sends {"trade_type":"03"} to nfcHelper. In the other
	 * mode it needs a login and a portal user id, and otherwise shows a toast and returns before
	 * scanning starts.
	 */
	final void sendBalanceQuery() {
		if (nfcMode) {
			clearBalance(); //查询余额时先置空余额显示
    		JSONObject json = new JSONObject();
    		try {
    			json.put("trade_type", "03");
    			nfcHelper.startTrade(json.toString());
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
		} else {
			pendingData = "";
			if (!app.isLoggedIn() || app.getPortalUserId() == null) {
				ToastUtil.showToast(TransactionBalanceActivity.this, "请重新登录", Toast.LENGTH_LONG);
				return;
			} else {
				app.startScanning();
			}
			String userId = app.getPortalUserId(); // 用户标识
			String termId = app.getSessionToken(); // 终端标识
			String buildCode = app.getBuildCode();
			String tinfo = CommonApplication.getSessionKey();
			if (null == tinfo) {
				tinfo = "";
			}
			AppLogger.info("tinfoString", "length " + tinfo.length());
			byte[] tinfoByte = null;
			// The session key, with null treated as "", is decoded from hex, Base64-encoded
			// without line breaks and then URL-encoded. For example, "0A0B" becomes "Cgs=" and
			// then "Cgs%3D". If decoding fails, the method returns after scanning has already
			// started.
			tinfoByte = HexDecoder.hexToBytes(tinfo.getBytes(), tinfo.getBytes().length);
			if (tinfoByte == null) return;
			tinfoByte = Base64.encode(tinfoByte, Base64.NO_WRAP);
			AppLogger.info("base64", "length " + tinfoByte.length);
			try {
				tinfo = URLEncoder.encode(new String(tinfoByte), "UTF-8");
			}catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				tinfo = "";
			}
			// The BLE session path needs SDK 18 or later. The environment mode sets the last
			// argument, 1 for test and 3 for live, and any other mode sends nothing. This branch
			// shows no progress indicator.
			if (app.getSdkVersion() >= 18 && app.isBleSessionLinked()) {
				String enqBalanceTxnStr = "userId=" + userId +
						"&terminalId=" + termId +
						"&mpaychnl=" + buildCode +
						"&rich=true" +
						"&tinfo=" + tinfo;
				if (AppConfig.selectedEnvMode == AppConfig.envModeTest) {
					pbocClient.startTransaction(TransactionTypes.BALANCE, enqBalanceTxnStr, 1);
				} else if (AppConfig.selectedEnvMode == AppConfig.envModeLive) {
					pbocClient.startTransaction(TransactionTypes.BALANCE, enqBalanceTxnStr, 3);
				} 
			} else {
				// 组成余额查询字符串
				String enqBalanceTxnStr = "userId=" + userId +
						"&terminalId=" + termId +
						"&mpaychnl=" + buildCode +
						"&rich=true" +
						"&tinfo=" + tinfo;
				AppLogger.info("enqBalanceTxnStr", "length " + enqBalanceTxnStr.length());
				// start transaction for balance query
				if (app.isLeManagerLinked()) {
					BtDeviceManager deviceManager = app.getDeviceManager();
					deviceManager.bindTerminal(this, resultHandler, app.getBluetoothLeManager());
					deviceManager.startTxn(TransactionTypes.BALANCE, enqBalanceTxnStr);
				} else {
					requester.startTxn(TransactionTypes.BALANCE, enqBalanceTxnStr);
				}
				statusHelper.show();
			}
		}
	}
	
	/**
	 * Only NFC mode replaces the second line of the display text.
	 */
	private void showNfcDisplayText() {
		if (nfcMode) {
			TextView textView = findViewById(R.id.tv_transaction_balance_activity_display2);
			String nfcString = getString(R.string.nfc_balance_display2);
			textView.setText(nfcString);
		}
	}

	final void showSuccessPage() {
		Intent intent = new Intent(TransactionBalanceActivity.this, TransSuccessActivity.class);
		intent.putExtra("trans_type", TransactionTypes.TERM_RIGISTER);
		startActivity(intent);
	}
	
	final void hideQueryButton() {
		queryView.setVisibility(View.INVISIBLE);
	}
	
	final void showQueryButton() {
		queryView.setVisibility(View.VISIBLE);
	}

	/**
	 * PIN hook called by the keypad. NFC mode returns nfcHelper's result. The other mode always
	 * returns null, and only with a linked BLE session does it pass the PIN block to pbocClient
	 * and dismiss progressDialog if it is set.
	 */
	@Override
	public String transform(String str) {
		String vpnString = null;
		if (nfcMode) {
			vpnString = nfcHelper.submitPin(str);
		} else {
			if (app.isBleSessionLinked()) {
				pbocClient.setPinBlock(str);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
		return vpnString;
	}
	
	public void clearBalance() {
		balanceView.setText("");
	}
	

	/**
	 * A null result leaves the display unchanged. The account-type line always comes first,
	 * followed by avl as the available balance and ldg as the ledger balance, and any empty or
	 * null field is left out. For example, avl "1234", ldg "" and deb true give the debit line
	 * followed by "可用余额:￥12.34\n".
	 */
	public void showBalance(BalanceInfo balance) {
        String balanceAvlString = ""; // 余额
        String balanceDebString = ""; // 额度
        String outputInfo = "";

        if (null == balance) {
            return;
        }

        // 获取余额信息
        String id = balance.getAvl();
        String lim = balance.getLdg();

        // 获取卡类型信息
        if (true == balance.isDeb()) {
            outputInfo += "账户类型:借记\n";
        } else {
            outputInfo += "账户类型:贷记\n";
        }

        // 转换余额
        if (null != id && 0 != id.length()) {
            outputInfo += "可用余额:";

            int balance1 = Integer.valueOf(id);
            String balStr = String.valueOf(balance1);
            if (1 == balStr.length()) {
                balStr = "0.0" + balStr;
            } else if (2 == balStr.length()) {
                balStr = "0." + balStr;
            } else {
                balStr = balStr.substring(0, balStr.length() - 2) + "." + balStr.substring(
                        balStr.length() - 2, balStr.length());
            }
            outputInfo += "￥";
            outputInfo += balStr;
            balanceAvlString = outputInfo;

            balanceAvlString += "\n";
        } else {
            balanceAvlString = outputInfo;
        }

        // 转换额度
        if (null != lim && 0 != lim.length()) {

            // Assigning a new value here drops the account-type line, which balanceAvlString
            // already holds, so it is not shown twice.
            outputInfo = "账面余额:";
            int limit = Integer.valueOf(lim);

            String limStr = String.valueOf(limit);
            if (1 == limStr.length()) {
                limStr = "0.0" + limStr;
            } else if (2 == limStr.length()) {
                limStr = "0." + limStr;
            } else {
                limStr = limStr.substring(0, limStr.length() - 2) + "." + limStr.substring(
                        limStr.length() - 2, limStr.length());
            }
            outputInfo += "￥";
            outputInfo += limStr;

            balanceDebString = outputInfo;

            balanceDebString += "\n";
        } else {
            balanceDebString = "";
        }

        outputInfo = balanceAvlString + balanceDebString;
        balanceView.setText(outputInfo);
	}


    /**
     * Like showBalance, but with no account-type line. A null part is left out, and a newline
     * follows only the available balance. An empty string throws NumberFormatException, since it
     * is not checked for length.
     */
    public void showBalances(String balanceAvlers, String balanceDebers) {

        String balanceAvlString = null; // 余额
        String balanceDebString = null; // 额度
        String outputInfo = "";

        // 转换余额
        if (null != balanceAvlers) {
            int balance1 = Integer.valueOf(balanceAvlers);
            String balStr = String.valueOf(balance1);
            if (1 == balStr.length()) {
                balStr = "可用余额:￥" + "0.0" + balStr;
            } else if (2 == balStr.length()) {
                balStr = "可用余额:￥" + "0." + balStr;
            } else {
                balStr = "可用余额:￥" + balStr.substring(0, balStr.length() - 2) + "." + balStr.substring(
                        balStr.length() - 2, balStr.length());
            }
            balanceAvlString = balStr;
        }

        // 转换额度
        if (null != balanceDebers)
        {
            int limit = Integer.valueOf(balanceDebers);

            String limStr = String.valueOf(limit);
            if (1 == limStr.length()) {
                limStr = "账面余额:￥" + "0.0" + limStr;
            } else if (2 == limStr.length()) {
                limStr = "账面余额:￥" + "0." + limStr;
            } else {
                limStr = "账面余额:￥" + limStr.substring(0, limStr.length() - 2) + "." + limStr.substring(
                        limStr.length() - 2, limStr.length());
            }
            balanceDebString = limStr;
        }

        if(null != balanceAvlString){
            outputInfo += balanceAvlString;
            outputInfo += "\n";
        }
        if(null != balanceDebString){
            outputInfo += balanceDebString;
        }

        balanceView.setText(outputInfo);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transaction_balance_activity);
		initViews();
		
        if (nfcMode) {
            nfcHelper = MiniPayVpnSession.getInstance(this);
            // The test environment passes 1 and the live environment passes 3. Any other mode
            // leaves nfcHelper unconfigured.
            if (AppConfig.selectedEnvModeAlt  == AppConfig.envModeTestAlt) {
            	nfcHelper.configure(this, balanceHandler, 1);
            } else if (AppConfig.selectedEnvModeAlt == AppConfig.envModeLiveAlt) {
            	nfcHelper.configure(this, balanceHandler, 3);
            }
        } else {
        	if (app.getSdkVersion() >= 18) {	//设定NFC Handler
			    // This local variable hides the field. The field gets a VpnChannelHelper wrapping
			    // the client after it is registered with the application.
			    com.bt.device.BtDeviceManager pbocClient = com.bt.device.BtDeviceManager.getInstance();
			    app.setPaymentClient(pbocClient);
			    this.pbocClient = new VpnChannelHelper(
			            this, nfcHandler, app.getPaymentClient());
        	}
        }
		// The query starts as soon as the screen is created, after the mode's helper is ready.
		sendBalanceQuery();
	}
	
	protected void onDestroy() {
		active = false;
		super.onDestroy();
	}
	
	/**
	 * Binds the application-wide progress helper to this activity again when the activity returns
	 * to the foreground.
	 */
	protected void onRestart() {
		statusHelper.init(this);
		super.onRestart();
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		// A card tapped on this screen reaches the NFC session, as on the NFC screen.
		if (CardReader.readIntent(newIntent) == 0 && nfcHelper != null) {
			nfcHelper.refreshInteractionTime();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// In NFC mode the card reader is on only while the screen is resumed, and onPause turns it
		// off.
		if (nfcMode) {
			CardReader.enableReader(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (nfcMode) {
			CardReader.disableReader(this);
		}
	}
}
