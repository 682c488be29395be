/*
 * Runs the electronic-cash screen: it shows the card's balance and load limits and starts a load
 * (top-up) over one of three channels chosen at start-up. onCreate calls initViews, which reads
 * trans_type to pick NFC mode. It then takes one of three paths: it configures the NFC session, or
 * it opens a BLE payment channel and reads the card on a worker thread, or it calls startTopUp at
 * once for the older device path. Handler and listener classes call back into the package-private
 * methods here to format amounts, look up the bank name and open the success or failure screen.
 * PIN text from the keypad reaches the active channel through transform.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bt.device.BtDeviceManager;
import com.bt.device.VpnChannelHelper;
import com.telmelio.keypad.Transformer;
import com.unionpay.minipay.app.R;
import com.unionpay.minipay.newUI.AppConfig;
import com.unionpay.minipay.newUI.AppLogger;
import com.unionpay.minipay.newUI.CommonApplication;
import com.unionpay.minipay.newUI.ToastUtil;
import com.unionpay.minipay.newUI.Transaction.model.TransactionTypes;
import com.unionpay.minipay.newUI.util.HexUtil;
import com.unionpay.minipay.newUI.util.ProgressHelper;
import com.unionpay.minipay.newUI.user.model.RecvGetBankInfByCardNo;
import com.unionpay.minipay.newUI.user.model.SendGetBankInfByCardNo;
import com.unionpay.minipay.newUI.user.service.UserApi;
import com.unionpay.minipay.newUI.user.util.DesCipher;
import com.unionpay.minipay.newUI.user.util.HexDecoder;
import com.vpnpay.common.client.CardReader;
import com.unionpay.vpnpay.MiniPayVpnSession;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TransactionECActivity extends Activity implements Transformer {
    CommonApplication app;
    private com.unionpay.minipay.device.DeviceManager transactionService;
    ProgressHelper sessionHelper;

    private TextView loadText;
    private TextView balanceText;
    TextView display1Text;
    TextView display2Text;
    TextView issuerText;
    EditText amountInput;
    private LayoutInflater layoutInflater;
    AlertDialog terminalDialog;
    ImageView logoImage;

    /**
     * Set from the intent in initViews; when true, every flow goes through ecService and nfcReader
     * instead of the Bluetooth paths.
     */
    private boolean isNfcMode;
    BtDeviceManager nfcSession;
    /**
     * Created in onCreate only when both the SDK version check and the BLE link check pass;
     * startTopUp uses it only under that same check.
     */
    VpnChannelHelper payClient;
    /**
     * Only obtained in NFC mode, so it stays null otherwise.
     */
    MiniPayVpnSession ecService;
    CardReader nfcReader;

    ProgressDialog progressDialog;
    /**
     * Cleared in onCreate; queryBankName sends whatever value it holds at the time.
     */
    String cardNo;
    String bankName;
    String extraInfo;
    private UserApi bankInfoService;

    /**
     * Minimum load rounded up to whole yuan, written by formatAmountInfo.
     */
    long amountYuan;
    /**
     * True from initViews until onDestroy.
     */
    boolean isActive;

    private View.OnClickListener clickListener = new ECActivityClickListener(this);
    
    /**
     * Registered as the application's UI handler in initViews, and also passed to the LE terminal
     * binding in startTopUp.
     */
    private final Handler commonHandler = new ECActivityHandler(this);
    
    private Handler ecHandler = new ECResultHandler(this);

    private Handler payHandler = new ECRechargeHandler(this);

    // Walks tag-length-value entries and returns the value of tag 4 as text.
    String parseCardField(final byte[] stream) {
        if (stream != null) {
            // Each entry is a tag byte, a length byte and that many value bytes, so the next
            // offset is the current one plus the length plus two. The bound offset < length - 2
            // keeps the length byte readable. For example, with {1,2,a,b,4,3,x,y,z} the loop skips
            // from offset 0 to 4, finds tag 4 there and returns x,y,z as text. If no tag 4 is
            // found, the result is null.
            for (int offset = 0; offset < stream.length && offset < stream.length - 2; offset = offset + (stream[offset + 1] & 0xFF) + 2) {
                if (stream[offset] == 4) {
                    int length = stream[offset + 1] & 0xFF;
                    // A declared length that runs past the end of the buffer gives null instead of
                    // an out-of-bounds copy.
                    if (length > stream.length - offset - 2) {
                        return null;
                    }
                    byte[] trackData = new byte[length];
                    System.arraycopy(stream, offset + 2, trackData, 0, length);

                    // Decoded with the platform default charset.
                    String cardNumber = new String(trackData);

                    // A value of sixteen zero digits is treated as no card number.
                    if (cardNumber.equals("0000000000000000")) {
                        cardNumber = null;
                    }

                    return cardNumber;
                }
            }
            return null;
        }
        return null;
    }

    private void initViews() {
        isActive = true;
        app = (CommonApplication) getApplication();
        bankInfoService = app.getUserService();
        app.setUiHandler(commonHandler);
        transactionService = app.getCardDevice();

        View header = findViewById(R.id.transaction_ec_activity_header);
        View backButton = header.findViewById(R.id.btn_activity_header_back);
        ImageView titleImage = header.findViewById(R.id.iv_activity_header_title);
        titleImage.setImageResource(R.drawable.bg_title_ec);
        backButton.setOnClickListener(this.clickListener);

        loadText = findViewById(R.id.tv_transaction_ec_activity_load);
        loadText.setOnClickListener(this.clickListener);

        balanceText = findViewById(R.id.tv_transaction_ec_activity_balance);
        balanceText.setOnClickListener(this.clickListener);

        display1Text = findViewById(R.id.tv_transaction_ec_activity_display1);
        display2Text = findViewById(R.id.tv_transaction_ec_activity_display2);
        
        // With a BLE session the two display lines start empty.
        if (app.isBleSessionLinked()) {
            display1Text.setText("");
            display2Text.setText("");
        }

        issuerText = findViewById(R.id.tv_transaction_ec_activity_issuer);

        sessionHelper = app.getProgressHelper();
        // The helper comes from the application, so it is bound to this activity before use;
        // onRestart binds it again.
        sessionHelper.init(this);
        
        layoutInflater = LayoutInflater.from(this);
        
        View dialogLayout = layoutInflater.inflate(R.layout.terminal, null);
        logoImage = dialogLayout.findViewById(R.id.iv_terminal_logo);

        terminalDialog = new AlertDialog.Builder(this).setTitle("").setView(dialogLayout).create();
        
        Intent intent = getIntent();
        if (intent != null) {
            // Only trans_type 7 selects NFC mode; a missing extra reads as 0, and a null intent
            // leaves the flag false.
            int type = intent.getIntExtra("trans_type", 0);
            if (type == 7) {
                isNfcMode = true;
            } else {
                isNfcMode = false;
            }
        }
        
        showNfcDisplay();
    }

    private void showNfcDisplay() {
        if (isNfcMode) {
            TextView display = findViewById(R.id.tv_transaction_ec_activity_display2);
            display.setText(getString(R.string.nfc_ec_display2));
        }
    }

    /**
     * In NFC mode the user first enters an amount in a dialog; otherwise a login with a portal
     * user id is required before anything starts, because the id goes into the query string below.
     */
    final void startTopUp() {
        if (isNfcMode) {
            showDepositDialog();
        } else {
            if (!app.isLoggedIn() || app.getPortalUserId() == null) {
                ToastUtil.showToast(this, "请重新登录", Toast.LENGTH_LONG);
                return;
            }
            
            hideLoadText();
            app.startScanning();

            String memberId = app.getPortalUserId();
            String token = app.getSessionToken();
            String builder = app.getBuildCode();
            
            String tinfoStr = CommonApplication.getSessionKey();
            if (tinfoStr == null) {
                tinfoStr = "";
            }
            AppLogger.info("tinfoString", "length " + tinfoStr.length());
            
            // The session key is a hex string decoded to raw bytes; a null key is first replaced
            // by an empty string, and a null decode result skips the whole request, after the load
            // link has already been hidden and scanning started.
            byte[] tinfoBytes = HexDecoder.hexToBytes(tinfoStr.getBytes(), tinfoStr.getBytes().length);
            
            if (tinfoBytes != null) {
                // NO_WRAP keeps the Base64 text on one line, and URL encoding then escapes its +,
                // / and = characters so the text survives as a single query-parameter value.
                byte[] base64Bytes = Base64.encode(tinfoBytes, Base64.NO_WRAP);
                AppLogger.info("base64", "length " + base64Bytes.length);
                
                String tinfo = "";
                try {
                    tinfo = URLEncoder.encode(new String(base64Bytes), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                
                // A newer SDK with a live BLE session sends through payClient; the third argument
                // follows the selected environment, and neither call runs if the mode matches
                // neither value.
                if (app.getSdkVersion() >= 0x12 && app.isBleSessionLinked()) {
                    String addValueTxnStr = "userId=" + memberId + "&terminalId=" + token + "&mpaychnl="
                            + builder + "&rich=true&tinfo=" + tinfo;
                    if (AppConfig.selectedEnvMode == AppConfig.envModeTest) {
                        payClient.startTransaction(TransactionTypes.LOAD, addValueTxnStr, 1);
                    } else if (AppConfig.selectedEnvMode == AppConfig.envModeLive) {
                        payClient.startTransaction(TransactionTypes.LOAD, addValueTxnStr, 3);
                    }
                } else {
                    String addValueTxnStr = "userId=" + memberId + "&terminalId=" + token + "&mpaychnl="
                            + builder + "&rich=true&tinfo=" + tinfo;
                    AppLogger.info("addValueTxnStr", "length " + addValueTxnStr.length());
                    // Otherwise the same query string goes either to the LE device manager, which
                    // is first bound to this activity and commonHandler, or to the application's
                    // card device; the progress helper is shown only on this path.
                    if (app.isLeManagerLinked()) {
                        com.unionpay.minipay.device.BtDeviceManager btDeviceManager= app.getDeviceManager();
                        btDeviceManager.bindTerminal(this, this.commonHandler, app.getBluetoothLeManager());
                        btDeviceManager.startTxn(3, addValueTxnStr);
                    } else {
                        transactionService.startTxn(3, addValueTxnStr);
                    }
                    sessionHelper.show();
                }
            }
        }
    }

    /**
     * Receives the PIN text from the keypad. In NFC mode it returns what ecService.submitPin
     * gives; otherwise it hands the text to payClient when a BLE session is linked and returns
     * null.
     */
    @Override
    public String transform(String s) {
        String result = null;
        if (isNfcMode) {
            result = ecService.submitPin(s);
        } else {
            if (app.isBleSessionLinked()) {
                payClient.setPinBlock(s);
            }
        }
        return result;
    }

    /**
     * Passes trans_type 2, which makes the failure screen show the EC title image, along with the
     * message for its dialog.
     */
    final void showFailure(String info) {
        Intent intent = new Intent(this, TransactionFailureActivity.class);
        intent.putExtra("trans_type", 2);
        intent.putExtra("failure_info", info);
        startActivity(intent);
    }

    // The input holds three 12-digit amounts in cents: maximum, minimum and current balance.
    final String formatAmountInfo(String amountInfo) {
        String amount = "";
        if (amountInfo == null) {
            return amount;
        }
        amount = "";
        // amountInfo must hold at least 36 digit characters, or substring or Long.valueOf throws.
        // Long.valueOf drops leading zeros, so short values are padded back to two decimals: 5
        // gives ￥0.05, 50 gives ￥0.50, and 12345 gives ￥123.45.
        long maxAmount = Long.valueOf(amountInfo.substring(0, 12));
        String maxAmountStr = String.valueOf(maxAmount);
        if (maxAmountStr.length() == 1) {
            amount += "最大输入金额:";
            amount += "￥0.0" + maxAmountStr;
        } else if (maxAmountStr.length() == 2) {
            amount += "最大输入金额:";
            amount += "￥0." + maxAmountStr;
        } else {
            amount += "最大输入金额:";
            String yuanAmount = maxAmountStr.substring(0, maxAmountStr.length() - 2);
            String cents = maxAmountStr.substring(maxAmountStr.length() - 2, maxAmountStr.length());
            amount += "￥" + yuanAmount + "." + cents;
        }
        amount += "\n";
        amount += "至少输入:";
        long minAmount = Long.valueOf(amountInfo.substring(12, 24));
        String minAmountStr = String.valueOf(minAmount);
        if (minAmountStr.length() == 1) {
            amount += "￥0.0" + minAmountStr;
        } else if (minAmountStr.length() == 2) {
            amount += "￥0." + minAmountStr;
        } else {
            String yuanAmount = minAmountStr.substring(0, minAmountStr.length() - 2);
            String cents = minAmountStr.substring(minAmountStr.length() - 2, minAmountStr.length());
            amount += "￥" + yuanAmount + "." + cents;
        }
        // Rounds the minimum up to whole yuan: 150 cents gives 2, 100 gives 1, and 0 gives 0.
        amountYuan = (minAmount + 99) / 100;
        amount += "\n";
        amount += "当前余额:";
        long balanceAmount = Long.valueOf(amountInfo.substring(24, 36));
        String balanceAmountStr = String.valueOf(balanceAmount);
        if (balanceAmountStr.length() == 1) {
            amount += "￥0.0" + balanceAmountStr;
        } else if (balanceAmountStr.length() == 2) {
            amount += "￥0." + balanceAmountStr;
        } else {
            String yuanAmount = balanceAmountStr.substring(0, balanceAmountStr.length() - 2);
            String cents = balanceAmountStr.substring(balanceAmountStr.length() - 2, balanceAmountStr.length());
            amount += "￥" + yuanAmount + "." + cents;
        }
        amount += "\n";
        return amount;
    }

    /**
     * Uses the same trans_type 2 as showFailure, so both result screens share the EC title.
     */
    final void showSuccess() {
        Intent successIntent = new Intent(this, TransSuccessActivity.class);
        successIntent.putExtra("trans_type", 2);
        startActivity(successIntent);
    }

    /**
     * Keeps the EditText in amountInput so that AmountInputListener can read the amount once the
     * dialog button is pressed.
     */
    private void showDepositDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("圈存");
        builder.setMessage("请输入圈存金额(元)");
        View depositView = LayoutInflater.from(this).inflate(R.layout.input_ec_amount, null);
        amountInput = (EditText)(depositView.findViewById(R.id.et_input_ec_amount_input));
        builder.setView(depositView);
        builder.setNegativeButton("确定", new AmountInputListener(this));
        builder.setPositiveButton("取消", new ECDialogDismisser(this));
        builder.create().show();
    }

    final void hideLoadText() {
        loadText.setVisibility(View.INVISIBLE);
    }

    final void showLoadText() {
        loadText.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up the issuing bank for cardNo. The portal user id is sent DES-encrypted, using the
     * hex-decoded conversation key as the key and the cipher text written as uppercase hex.
     */
    final void queryBankName() {
        SendGetBankInfByCardNo request = new SendGetBankInfByCardNo();
        request.setCardNo(cardNo);
        request.setSource(app.getAppVersion());
        request.setVersion(app.getSdkBuild());
        request.setConversationKey(app.getConversationKey());
        request.setUniIdentifier(app.getDeviceSerial());
        request.setUser_agent(app.getPlatform());
        
        // A key that does not decode, or an encryption that returns null, ends the lookup without
        // any request.
        byte[] modelBytes = HexDecoder.hexToBytes(app.getConversationKey().getBytes(), app.getConversationKey().getBytes().length);
        
        if (modelBytes != null) {
            byte[] desBytes = DesCipher.encrypt(app.getPortalUserId().getBytes(), modelBytes);
            
            if (desBytes != null) {
                String cdhdUsrId = HexUtil.bytesToHexUpper(desBytes);
                if (cdhdUsrId != null) {
                    
                    request.setCdhdUsrId(cdhdUsrId);
                    
                    RecvGetBankInfByCardNo response = bankInfoService.getBankInfByCardNo(request);
                    // Only status code "000000" with data counts. A non-null bank name is then
                    // shown through ECTitleUpdater on the UI thread, so this method can run from a
                    // worker thread.
                    if (response != null && response.getStatusCode() != null
                            && response.getStatusCode().equals("000000") && response.getData() != null) {
                        bankName = response.getData().getBankNm();
                        if (bankName != null) {
                            this.runOnUiThread(new ECTitleUpdater(this));
                        }
                    }
                }
            }
        }
    }

    public void clearBalance() {
        balanceText.setText("");
    }

    /**
     * balanceCents is a digit string in cents; null or empty input leaves the text unchanged. For
     * example, "000000001234" becomes 1234 and is shown as ￥12.34.
     */
    public void showBalance(String balanceCents) {
        if (balanceCents != null && balanceCents.length() != 0) {
            String message = "";
            long balanceCentsInt = Long.valueOf(balanceCents);
            String cents = String.valueOf(balanceCentsInt);
            if (cents.length() == 1) {
                message += "电子现金余额:￥0.0" + cents;
            } else if (cents.length() == 2) {
                message += "电子现金余额:￥0." + cents;
            } else {
                String yuan = cents.substring(0, cents.length() - 2);
                String cents2 = cents.substring(cents.length() - 2, cents.length());
                message += "电子现金余额:￥" + yuan + "." + cents2;
            }
            balanceText.setText(message);
        }
    }

    /**
     * Uses the same formatting as showBalance with a different label; the value is shown as given,
     * not added to the earlier balance.
     */
    public void showBalanceAfterDeposit(String depositCents) {
        if (depositCents != null && depositCents.length() != 0) {
            String balanceString = "";
            long depositCentsInt = Long.valueOf(depositCents);
            String depositCentsString = String.valueOf(depositCentsInt);
            if (depositCentsString.length() == 1) {
                balanceString += "您圈存后的电子现金余额:￥0.0" + depositCentsString;
            } else if (depositCentsString.length() == 2) {
                balanceString += "您圈存后的电子现金余额:￥0." + depositCentsString;
            } else {
                String depositCentsYuan = depositCentsString.substring(0, depositCentsString.length() - 2);
                String depositCentsCents = depositCentsString.substring(depositCentsString.length() - 2, depositCentsString.length());
                balanceString += "您圈存后的电子现金余额:￥" + depositCentsYuan + "." + depositCentsCents;
            }
            balanceText.setText(balanceString);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transaction_ec_activity);
        // Must run first, because isNfcMode, app and sessionHelper are all set there.
        initViews();
        
        cardNo = null;

        if (isNfcMode) {
            // The environment value picks 1 or 3 for configure, and ecHandler receives the session
            // results; if the mode matches neither value, configure is not called.
            ecService = MiniPayVpnSession.getInstance(this);

            if (AppConfig.selectedEnvModeAlt == AppConfig.envModeTestAlt) {
                ecService.configure(this, ecHandler, 1);
            } else if (AppConfig.selectedEnvModeAlt == AppConfig.envModeLiveAlt) {
                ecService.configure(this, ecHandler, 3);
            }
            nfcReader = new CardReader(1);
        } else {
            // BLE path: the SDK manager is stored on the application before the channel helper
            // reads it back through getPaymentClient. The card read then runs on a new thread
            // behind the progress dialog.
            if ((app.getSdkVersion() >= 0x12) && (app.isBleSessionLinked())) {
                BtDeviceManager btSDK = BtDeviceManager.getInstance();
                app.setPaymentClient(btSDK);
                payClient = new VpnChannelHelper(this, payHandler, app.getPaymentClient());

                sessionHelper.show();

                (new Thread(new CardReadTask(this))).start();
            } else {
                // Older devices start the load straight away.
                startTopUp();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the flag set in initViews.
        this.isActive = false;
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        // Rebinds the shared progress helper to this activity when it returns to the front.
        sessionHelper.init(this);
        super.onRestart();
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // A card tapped on this screen reaches the NFC session, as on the NFC screen.
        if (CardReader.readIntent(newIntent) == 0 && ecService != null) {
            ecService.refreshInteractionTime();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isNfcMode) {
            // The reader is on only while this screen is in front in NFC mode; onPause turns it
            // off again.
            CardReader.enableReader(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isNfcMode) {
            CardReader.disableReader(this);
        }
    }
}
