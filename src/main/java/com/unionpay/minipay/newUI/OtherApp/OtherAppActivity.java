/*
 * Menu screen for other card services. The back button closes it, one entry opens
 * YueTongCardActivity and another only shows a toast. Opening the card screen needs a conversation
 * key and a portal user id on the shared application object. If either is missing, a progress
 * indicator is shown and OtherAppFetchTask runs fetchConversationKey on a worker thread; on
 * success that method stores the key and posts CardRedirectTask to the UI thread. initViews
 * supplies the service and progress helper that these steps use, so it must run before any click.
 */
package com.unionpay.minipay.newUI.OtherApp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.unionpay.minipay.app.R;
import com.unionpay.minipay.newUI.AppLogger;
import com.unionpay.minipay.newUI.CommonApplication;
import com.unionpay.minipay.newUI.ToastUtil;
import com.unionpay.minipay.newUI.TerminalManage.TerminalManageBTActivity;
import com.unionpay.minipay.newUI.util.HexUtil;
import com.unionpay.minipay.newUI.util.ProgressHelper;
import com.unionpay.minipay.newUI.user.model.RecvFetchKey;
import com.unionpay.minipay.newUI.user.model.SendFetchKey;
import com.unionpay.minipay.newUI.user.service.UserApi;
import com.unionpay.minipay.newUI.user.util.DesCipher;
import com.unionpay.minipay.newUI.user.util.HexDecoder;

import java.security.SecureRandom;

public class OtherAppActivity extends Activity
{
    private View.OnClickListener clickListener = new OtherAppClickListener(this);
    
    private final int actionCode = 16;
    
    Intent intent;
    
    CommonApplication app;
    
    ProgressHelper keyManager;
    
    private UserApi fetchService;
    private RecvFetchKey fetchKeyResponse;

    private void initViews()
    {
        View titleView = findViewById(R.id.other_app_activity_header);
        titleView.findViewById(R.id.btn_activity_header_back).setOnClickListener(this.clickListener);
        
        ImageView header = titleView.findViewById(R.id.iv_activity_header_title);
        header.setImageResource(R.drawable.bg_title_other_app_small);
        
        findViewById(R.id.ll_other_app_yuetongcard).setOnClickListener(this.clickListener);
        findViewById(R.id.ll_other_app_china_petro).setOnClickListener(this.clickListener);
        
        this.app = ((CommonApplication)getApplication());
        this.fetchService = this.app.getUserService();
        this.keyManager = this.app.getProgressHelper();
        this.keyManager.init(this);
    }
    
    /**
     * Only request code 16 is handled; any other value does nothing.
     */
    final void handleAction(int requestCode)
    {
        switch (requestCode) {
        case 16:
            // When both values are already cached, the card screen opens directly and no request
            // is made.
            if ((this.app.getConversationKey() != null) && (this.app.getPortalUserId() != null)) {
                this.intent = new Intent(this, YueTongCardActivity.class);
                startActivity(this.intent);
            } else {
                this.keyManager.show();
                // The fetch runs on its own thread because fetchKey returns its response directly
                // instead of through a callback. The task dismisses the indicator when it ends.
                new Thread(new OtherAppFetchTask(this, requestCode)).start();
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * Runs on a worker thread. It sends a newly generated temporary key to the server. On a full
     * success response it decrypts the returned hex conversation key with that temporary key,
     * stores the result and the device serial on the application object, and posts the redirect. A
     * missing field, a status other than "000000", a null decode or a null decrypt result returns
     * silently with no redirect.
     */
    final void fetchConversationKey(int requestCode)
    {
        // random temporary key, used to decrypt the conversation key sent back by the server
        byte[] tmpKeyBytes = new byte[8];
        SecureRandom random = new SecureRandom();
        int i = 0;
        
        // Each byte is built from two random values in 0..15, high nibble first, so r*16+b spans
        // 0..255; for example, r=10 and b=3 give 163, stored as the signed byte -93.
        for (i = 0; i < 8; ++i) {
            int r = random.nextInt(16);
            int b = random.nextInt(16);
            byte[] tmpByte = new byte[1];
            tmpByte[0] = ((byte)(r * 16 + b));
            System.arraycopy(tmpByte, 0, tmpKeyBytes, i, 1);
        }
        // The 8 bytes become a 16-character uppercase hex string; that string is sent to the
        // server and its bytes later serve as the decryption key.
        String tmpKey = HexUtil.bytesToHexUpper(tmpKeyBytes);
        
        SendFetchKey requestFetchKey = new SendFetchKey();
        requestFetchKey.setKey(tmpKey);
        requestFetchKey.setSource(this.app.getAppVersion());
        requestFetchKey.setVersion(this.app.getSdkBuild());
        this.fetchKeyResponse = this.fetchService.fetchKey(requestFetchKey);
        
        // Every field is null-checked before use, and the status code must equal "000000".
        // Otherwise nothing is stored and no redirect happens, so the user stays on this screen
        // once the indicator closes.
        if ((this.fetchKeyResponse != null)
                && (this.fetchKeyResponse.getData() != null)
                && (this.fetchKeyResponse.getStatusCode() != null)
                && (this.fetchKeyResponse.getMsg() != null)
                && this.fetchKeyResponse.getStatusCode().equals("000000")
                && this.fetchKeyResponse.getData().getConversationKey() != null) {
            
            if (this.fetchKeyResponse.getData().getConversationKey() != null) {
                // Stored here in its received hex form; the decrypted string below replaces it
                // only when decoding and decryption both return non-null.
                this.app.setConversationKey(this.fetchKeyResponse.getData().getConversationKey());
            }
            
            if (this.fetchKeyResponse.getData().getUniIdentifier() != null) {
                this.app.setDeviceSerial(this.fetchKeyResponse.getData().getUniIdentifier());
                AppLogger.info("UniIdentifier", this.fetchKeyResponse.getData().getUniIdentifier());
            }
            
            // The hex text goes in as bytes with its length; a null result ends the method without
            // a redirect.
            byte[] ckBytes = HexDecoder.hexToBytes(this.fetchKeyResponse.getData()
                    .getConversationKey().getBytes(), this.fetchKeyResponse
                    .getData().getConversationKey().getBytes().length);
            if (ckBytes == null) {
                return;
            }
            
            // The key passed in is the bytes of the hex text of the temporary key, not the 8 raw
            // random bytes.
            byte[] encryptData = DesCipher.decrypt(ckBytes, tmpKey.getBytes());
            if (encryptData == null) {
                return;
            }
            this.app.setConversationKey(new String(encryptData));
            
            this.app.setDeviceSerial(this.fetchKeyResponse.getData().getUniIdentifier());
            
            AppLogger.info("myapp2", this.app.getDeviceSerial());
            
            // Posted to the UI thread because this method runs on the worker thread; the request
            // code is passed along to the redirect.
            runOnUiThread(new CardRedirectTask(this, requestCode));
        }
    }

    /**
     * Returns false, with a short toast, only when the application reports itself neither ready
     * nor online; either flag alone is enough to return true.
     */
    final boolean isDeviceReady()
    {
        if ((!this.app.isReady()) && (!this.app.isOnline())) {
            ToastUtil.showToast(this, getString(R.string.please_connect_device), Toast.LENGTH_SHORT);
            return false;
        } else {
            return true;
        }
    }
    
    final void openTerminalManage()
    {
        this.intent = new Intent(this, TerminalManageBTActivity.class);
        startActivity(this.intent);
    }
    
    @Override
    protected void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        setContentView(R.layout.other_app_activity);
        initViews();
    }
    
    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Binds the shared progress helper to this activity again when the user comes back from
        // another screen.
        this.keyManager.init(this);
    }
}
