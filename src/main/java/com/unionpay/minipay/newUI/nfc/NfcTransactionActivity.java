/*
 * Screen that offers NFC balance, load, transfer and purchase actions and acts as the PIN
 * transformer for a MiniPayVpnSession. onCreate builds the views, wires them to a
 * NfcClickListener, and configures the session with a ResultHandler that turns session messages
 * into dialogs. The package-visible fields nfcReader, intent, progressDialog and nfcSession are
 * shared state that those helper classes read and replace. The card reader is enabled in onResume
 * and disabled in onPause, where open progress views are also dismissed. Purchase runs
 * fetchConversationKey on a worker thread.
 */
package com.unionpay.minipay.newUI.nfc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.vpnpay.common.client.CardReader;
import com.unionpay.vpnpay.MiniPayVpnSession;
import com.telmelio.keypad.Transformer;
import com.unionpay.minipay.app.R;
import com.unionpay.minipay.newUI.CommonApplication;
import com.unionpay.minipay.newUI.AppLogger;
import com.unionpay.minipay.newUI.util.HexUtil;
import com.unionpay.minipay.newUI.util.ProgressHelper;
import com.unionpay.minipay.newUI.qrcode.CaptureActivity;
import com.unionpay.minipay.newUI.user.model.RecvFetchKey;
import com.unionpay.minipay.newUI.user.model.SendFetchKey;
import com.unionpay.minipay.newUI.user.service.UserApi;
import com.unionpay.minipay.newUI.user.util.DesCipher;
import com.unionpay.minipay.newUI.user.util.HexDecoder;

import java.security.SecureRandom;

public class NfcTransactionActivity extends Activity implements Transformer
{

  private View.OnClickListener clickListener;
  private Handler handler;
  
  MiniPayVpnSession nfcReader;
  Intent intent;
  ProgressDialog progressDialog;
  ProgressHelper nfcSession;
  private RecvFetchKey fetchResult;
  private CommonApplication app;
  private UserApi userService;

  /**
   * Both listeners are built in the constructor, before onCreate, so initViews can attach
   * clickListener and onCreate can hand handler to the session.
   */
  public NfcTransactionActivity() {
    clickListener = new NfcClickListener(this);
    handler = new ResultHandler(this);
  }

  /**
   * Must run after setContentView, because it looks views up in the inflated layout; it also
   * obtains the UserApi and ProgressHelper that purchase later relies on.
   */
  private void initViews()
  {
    View header = findViewById(R.id.nfc_transaction_activity_header);

    View btnBack = header.findViewById(R.id.btn_activity_header_back);
    ((ImageView) header.findViewById(R.id.iv_activity_header_title)).setImageResource(R.drawable.nfc_logo);
    btnBack.setOnClickListener(clickListener);
    
    View llcContent = findViewById(R.id.tv_nfc_transaction_activity_load);
    View balanceContent = findViewById(R.id.tv_nfc_transaction_activity_balance);
    View sellContent = findViewById(R.id.tv_nfc_transaction_activity_purchase);
    View transferContent = findViewById(R.id.tv_nfc_transaction_activity_transfer);

    
    View llcIcon = findViewById(R.id.iv_nfc_transaction_activity_load);
    View balanceIcon = findViewById(R.id.iv_nfc_transaction_activity_balance);
    View sellIcon = findViewById(R.id.iv_nfc_transaction_activity_purchase);
    View transferIcon = findViewById(R.id.iv_nfc_transaction_activity_transfer);
    
    llcIcon.setOnClickListener(this.clickListener);
    balanceIcon.setOnClickListener(this.clickListener);
    sellIcon.setOnClickListener(this.clickListener);
    
    llcContent.setOnClickListener(this.clickListener);
    balanceContent.setOnClickListener(this.clickListener);
    sellContent.setOnClickListener(this.clickListener);
    transferContent.setOnClickListener(this.clickListener);
    transferIcon.setOnClickListener(this.clickListener);
    
    app = (CommonApplication)getApplication();
    this.userService = app.getUserService();
    // The progress helper comes from the application object, so one instance is shared and is
    // re-initialised with this activity here.
    this.nfcSession = this.app.getProgressHelper();
    nfcSession.init(this);
  }
  
  // Turns an "&"-separated memo into one field per line
  final String formatMemo(String memo)
  {
    // A null memo stays null, and a memo with fewer than four parts becomes an empty string, so
    // callers never get partial text.
    if (memo == null){
    	return null;
    } else{
    	String[] s = memo.split("&");
    	if (s.length >= 4){
	    	// Only the first four fields are kept, each ending with a newline; for example
	    	// "a&b&c&d&e" yields "a\nb\nc\nd\n" and drops "e".
	    	return s[0] + "\n" + s[1] + "\n" + s[2] + "\n" + s[3] + "\n";
    	} else {
    		return "";
    	}
    }
  }
  
  /**
   * Generates an 8-byte random temporary key and sends it as upper-case hex to the user service,
   * together with the app version and SDK build. On a successful reply it decrypts the returned
   * conversation key with that temporary key. The service call blocks, so the method is run from
   * PurchaseRunnable's thread.
   */
  final void fetchConversationKey(){
	  byte[] keyBytes = new byte[8];
	  SecureRandom secureRandom = new SecureRandom();
	  // Each pass for i from 0 to 7 fills one random byte; on the pass where i is 8 the filled key
	  // is used and the method returns, so the request is sent exactly once.
	  for (int i = 0;; i++){
		  if (i >= 8) {
              String tempKey = null;
      		  tempKey = HexUtil.bytesToHexUpper(keyBytes);
              SendFetchKey sendFetchKey = new SendFetchKey();
              sendFetchKey.setKey(tempKey);
              sendFetchKey.setSource(this.app.getAppVersion());
              sendFetchKey.setVersion(this.app.getSdkBuild());
              this.fetchResult = this.userService.fetchKey(sendFetchKey);
              // Every reply part is checked for null before the status comparison, so an
              // incomplete reply leaves the app's settings unchanged and starts no screen.
              if ((this.fetchResult != null) && (this.fetchResult.getData() != null) && (this.fetchResult.getStatusCode() != null) && (this.fetchResult.getMsg() != null) && (this.fetchResult.getStatusCode().equals("000000")) && (this.fetchResult.getData().getConversationKey() != null))
              {
                    if (this.fetchResult.getData().getConversationKey() != null) {
                    	// The still-encrypted key is stored first and is replaced by the decrypted
                    	// value only if decryption succeeds below.
                    	this.app.setConversationKey(this.fetchResult.getData().getConversationKey());
                    }
                    if (this.fetchResult.getData().getUniIdentifier() != null) {
                    	this.app.setDeviceSerial(this.fetchResult.getData().getUniIdentifier());
                    	AppLogger.info("UniIdentifier", this.fetchResult.getData().getUniIdentifier());
                    }
                    // The key's hex text is turned into raw bytes, and decryption uses the bytes
                    // of the same hex string that was sent to the service.
                    byte[] ckData = HexDecoder.hexToBytes(this.fetchResult.getData().getConversationKey().getBytes(), this.fetchResult.getData().getConversationKey().getBytes().length);
                    
                    byte[] ckb = null;
        			if (ckData != null) {
        				ckb = DesCipher.decrypt(ckData, tempKey.getBytes());
        			}
        			if (ckb != null) 
        			{
        				String ck = new String(ckb);
        				this.app.setConversationKey(ck);
                        this.app.setDeviceSerial(this.fetchResult.getData().getUniIdentifier());
                        AppLogger.info("myapp2", this.app.getDeviceSerial());
                        // Once the decrypted key is set, the portal user id is cleared and the
                        // capture screen is started with trans_type 5.
                        this.app.setPortalUserId(null);
    					intent = new Intent(NfcTransactionActivity.this, CaptureActivity.class);
    					intent.putExtra("trans_type", 5);
    					startActivity(intent);
     							
        			}
              }
              return;
          }
		  else{
			    keyBytes[i] = (byte) secureRandom.nextInt(256);
		  }
	    }
	}
  
  @Override
  public String transform(String pin)
  {
    // The entered PIN reaches the session only after onCreate has created it, and the transformer
    // always returns null.
    if (this.nfcReader != null) {
      this.nfcReader.submitPin(pin);
    }
    return null;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.nfc_transaction_activity);
    initViews();
    // The session is obtained as a singleton and bound to this activity and its ResultHandler,
    // which then receives the session's result messages.
    this.nfcReader = MiniPayVpnSession.getInstance(this);
    this.nfcReader.configure(this, this.handler, 3);
  }

  @Override
  protected void onNewIntent(Intent newIntent)
  {
    super.onNewIntent(newIntent);
    setIntent(newIntent);
    // The new intent is stored first so that getIntent returns it; the session's interaction time
    // is refreshed only when CardReader reports 0 for that intent.
    if ((CardReader.readIntent(newIntent) == 0) && (this.nfcReader != null))
      this.nfcReader.refreshInteractionTime();
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    // The reader is turned off whenever the screen leaves the foreground, and both progress views
    // are dismissed so that neither stays shown while paused.
    CardReader.disableReader(this);
    if (this.nfcSession != null) {
      this.nfcSession.dismiss();
    }
    if (this.progressDialog != null)
      this.progressDialog.dismiss();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // Paired with disableReader in onPause, so the reader is active only while the activity is
    // resumed.
    CardReader.enableReader(this);
  }
}
