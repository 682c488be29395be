/*
 * Card top-up screen that works through the application's card device manager. On creation it
 * gives its handler to the application, binds the shared progress helper and builds a
 * terminal-logo dialog. submitCharge builds a query string and starts device transaction 16 with
 * it. showChargeDialog reads card details from JSON and asks for an amount, and showChargeResult
 * displays the balance before, the amount charged and the balance after. All of these amounts are
 * whole cents formatted by formatAmount.
 */
package com.unionpay.minipay.newUI.OtherApp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.unionpay.minipay.app.R;
import com.unionpay.minipay.device.DeviceManager;
import com.unionpay.minipay.newUI.AppLogger;
import com.unionpay.minipay.newUI.CommonApplication;
import com.unionpay.minipay.newUI.Transactions.TransactionFailureActivity;
import com.unionpay.minipay.newUI.util.HexUtil;
import com.unionpay.minipay.newUI.util.ProgressHelper;
import com.unionpay.minipay.newUI.user.util.HexDecoder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class YueTongCardActivity extends Activity
{
    private final Handler handler = new YueTongCardHandler(this);
    
    private View.OnClickListener clickListener = new YueTongCardClickListener(this);

    ProgressHelper manager;
    /**
     * True from initViews until onDestroy, so code holding this activity can check whether the
     * screen still exists.
     */
    boolean active;
    CommonApplication app;
    private LayoutInflater inflater;
    AlertDialog dialog;
    ImageView logoView;
    /**
     * Operation name placed in the query; only the value "charge" adds the chargeAt and ytCardNo
     * fields.
     */
    String opType;
    private String cardNo;
    /**
     * Amount sent as chargeAt when opType is "charge", alongside the card number saved by
     * showChargeDialog.
     */
    String chargeAt;
    EditText amountInput;
    String lastAmount;
    String pendingAmount;
    String statusText;
    private DeviceManager service;
    
    private TextView balanceBeforeView;
    private TextView amountView;
    private TextView balanceAfterView;

    private void initViews()
    {
        this.active = true;
        
        View titleView = findViewById(R.id.yuetongcard_activity_header);
        titleView.findViewById(R.id.btn_activity_header_back).setOnClickListener(this.clickListener);
        
        ImageView header = titleView.findViewById(R.id.iv_activity_header_title);
        header.setImageResource(R.drawable.bg_title_yuetongcard_small);
        findViewById(R.id.tv_yuetongcard_activity_load).setOnClickListener(this.clickListener);
        
        this.app = ((CommonApplication)getApplication());
        this.service = this.app.getCardDevice();
        // Done in onCreate, before any click can reach submitCharge and start a device
        // transaction.
        this.app.setUiHandler(this.handler);
        this.manager = this.app.getProgressHelper();
        this.manager.init(this);
        
        this.inflater = LayoutInflater.from(this);
        View newView = this.inflater.inflate(R.layout.terminal, null);
        
        this.logoView = ((ImageView)newView.findViewById(R.id.iv_terminal_logo));
        // Dialog with an empty title around the inflated terminal layout; it is only built here,
        // not shown, and logoView keeps a handle to the layout's image.
        this.dialog = new AlertDialog.Builder(this).setTitle("").setView(newView).create();
        
        this.balanceBeforeView = ((TextView)findViewById(R.id.tv_yuetongcard_activity_display1));
        this.amountView = ((TextView)findViewById(R.id.tv_yuetongcard_activity_display2));
        this.balanceAfterView = ((TextView)findViewById(R.id.tv_yuetongcard_activity_display3));
    }
    
    /**
     * Opens the shared failure screen with transaction type 16 and the given text.
     */
    final void showFailure(String failureInfo)
    {
        Intent intent = new Intent(this, TransactionFailureActivity.class);
        intent.putExtra("trans_type", 16);
        intent.putExtra("failure_info", failureInfo);
        startActivity(intent);
    }
    
    /**
     * Reads the session key as hex, Base64-encodes the raw bytes without line breaks, URL-encodes
     * the result and appends it as tinfo. When the hex decode returns null, nothing is sent and
     * the progress indicator is not shown.
     */
    final void submitCharge()
    {
        String userId = this.app.getPortalUserId();
        String terminalId = this.app.getSessionToken();
        String channel = this.app.getBuildCode();
        String tinfo = CommonApplication.getSessionKey();
        
        // A missing session key becomes an empty string, so the length and getBytes calls below
        // have a string to work on.
        if (tinfo == null) {
            tinfo = "";
        }
        AppLogger.info("tinfoString", "length " + tinfo.length());
        
        byte[] tinfoExt = HexDecoder.hexToBytes(tinfo.getBytes(), tinfo.getBytes().length);
        if (tinfoExt != null) {
            byte[] base64String = Base64.encode(tinfoExt, Base64.NO_WRAP);
            AppLogger.info("base64", "length " + base64String.length);
            
            String ret = "";
            
            try {
                // Base64 output can contain +, / and =, which would split the query string unless
                // percent-encoded; for example, "a+b=" becomes "a%2Bb%3D".
                tinfo = URLEncoder.encode(new String(base64String), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Java guarantees UTF-8 support, so this fallback to an empty tinfo is not
                // expected to run.
                e.printStackTrace();
                tinfo = ret;
            }
            
            // All values except tinfo are joined without encoding, so they must not contain & or
            // =.
            String enqYuetongCardTxnStr = "userId=" + userId + "&terminalId="
                    + terminalId + "&cardType=" + "ytetc" + "&opType="
                    + this.opType + "&mpaychnl=" + channel + "&rich=true"
                    + "&tinfo=" + tinfo;
            
            if ("charge".equals(this.opType)) {
                enqYuetongCardTxnStr += "&chargeAt=";
                enqYuetongCardTxnStr += this.chargeAt;
                enqYuetongCardTxnStr += "&ytCardNo=";
                enqYuetongCardTxnStr += this.cardNo;
            }
            
            AppLogger.info("enqYuetongCardTxnStr", "length " + enqYuetongCardTxnStr.length());
            // Transaction code 16 matches the type that showFailure passes to the failure screen.
            this.service.startTxn(16, enqYuetongCardTxnStr);
            this.manager.show();
        }
    }
    
    /**
     * Expects JSON with string fields at, at1 and at2, shown as the amount charged, the balance
     * before and the balance after, all in cents. A missing key makes getString throw
     * JSONException, and the method returns without changing the views.
     */
    final void showChargeResult(String result)
    {
        if (result != null) {
            try {
                JSONObject jb = new JSONObject(result);
                String chargeAt = jb.getString("at");
                String compE = jb.getString("at1");
                String AfterE = jb.getString("at2");

                if (chargeAt == null || compE == null || AfterE == null) {
                    return;
                }
                
                String display1 = "充值前余额:" + formatAmount(compE) + "元";
                String display2 = "充值金额:" + formatAmount(chargeAt) + "元";
                String display3 = "充值后余额:" + formatAmount(AfterE) + "元";
                
                this.balanceBeforeView.setText(display1);
                this.amountView.setText(display2);
                this.balanceAfterView.setText(display3);
                
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
    }
    
    /**
     * Reads the card number (ytNo), the limits (low, up) and the balance (bal) from JSON. It keeps
     * the card number for submitCharge and shows a dialog with the card details, an amount field
     * and four preset choices. A missing key aborts before any dialog is built.
     */
    final void showChargeDialog(String result)
    {
        if (result != null) {
            String balance;
            String minAmount;
            String ytCardNo;
            String maxAmount;
            
            try {
                JSONObject jb = new JSONObject(result);
                ytCardNo = jb.getString("ytNo");
                minAmount = jb.getString("low");
                maxAmount = jb.getString("up");
                balance = jb.getString("bal");

                if (ytCardNo == null || minAmount == null
                        || maxAmount == null || balance == null) {
                    return;
                }
                
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle("粤通卡充值");
            
            String cardInfoString = "";
            cardInfoString += "\n粤通卡卡号:";
            cardInfoString += ytCardNo;
            cardInfoString += "\n当前余额:";
            cardInfoString += formatAmount(balance);
            cardInfoString += "(元)";
            cardInfoString += "\n最低充值:";
            // Limits of at most three digits get two zeros appended before formatting, so low "50"
            // becomes "5000" and shows as 50.00. The max limit is padded according to the min
            // limit's length only.
            if (minAmount.length() <= 3) {
                minAmount += "00";
                maxAmount += "00";
            }
            cardInfoString += formatAmount(minAmount);
            cardInfoString += "(元)";
            cardInfoString += "\n最高充值:";
            cardInfoString += formatAmount(maxAmount);
            cardInfoString += "(元)";
            
            // Kept for submitCharge, which appends it as ytCardNo when opType is "charge".
            this.cardNo = ytCardNo;
            dialogBuilder.setMessage(cardInfoString);
            
            View newView = LayoutInflater.from(this).inflate(R.layout.input_yuetongcard_amount, null);
            
            this.amountInput = newView.findViewById(R.id.et_input_ec_amount_input);
            RadioGroup amountGroup = newView.findViewById(R.id.rg_input_ec_amount_chooseAmount);
            RadioButton rb1 = newView.findViewById(R.id.rb_input_ec_amount_chooseAmount1);
            RadioButton rb2 = newView.findViewById(R.id.rb_input_ec_amount_chooseAmount2);
            RadioButton rb3 = newView.findViewById(R.id.rb_input_ec_amount_chooseAmount3);
            RadioButton rb4 = newView.findViewById(R.id.rb_input_ec_amount_chooseAmount4);
            amountGroup.setOnCheckedChangeListener(new ChooseAmountCheckListener(this, rb1, rb2, rb3, rb4));
            
            dialogBuilder.setView(newView);
            dialogBuilder.setNegativeButton("确定", new ChargeConfirmListener(this));
            dialogBuilder.setPositiveButton("取消", new DismissDialogListener(this));
            dialogBuilder.create().show();
        }
    }
    
    // Turns an amount in cents into a string with two decimal places
    private String formatAmount(String amount)
    {
        // Null or empty input returns null. Otherwise the last two digits become the decimals:
        // "12345" gives "123.45", "42" gives "0.42", "5" gives "0.05". Integer.valueOf first drops
        // leading zeros ("007" gives "0.07") and throws NumberFormatException for non-digits or
        // values beyond int range.
        if (amount == null || amount.length() == 0) {
            return null;
        }
        
        String result = "";
        int value = Integer.valueOf(amount).intValue();
        String value_str = String.valueOf(value);
        
        if (value_str.length() == 1) {
            result += "0.0" + value_str;
        } else if (value_str.length() == 2) {
            result += "0." + value_str;
        } else {
            result += value_str.substring(0, value_str.length() - 2) + "." + value_str.substring(value_str.length() - 2, value_str.length());
        }
        
        return result;
    }

    @Override
    protected void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        setContentView(R.layout.yuetongcard_activity);
        // initViews follows setContentView because every view it looks up lives in this layout.
        initViews();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cleared after super.onDestroy, so code still holding this activity can see that it is
        // gone.
        this.active = false;
    }
}
