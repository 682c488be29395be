/*
 * Shows the transaction details of one bound card. The terminal id, bank name and card number
 * arrive as intent extras and are displayed as given, while the card_no_trans extra is the number
 * sent to the server. onCreate sets the layout, reads the extras and binds the shared progress
 * helper. loadTransDetail then shows progress and runs CardTransDetailRefreshRunnable on a new
 * thread. queryCardTransDetail builds the request, calls the user service synchronously, and posts
 * either the list or an error runnable based on the status code.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.unionpay.minipay.app.R;
import com.unionpay.minipay.newUI.CommonApplication;
import com.unionpay.minipay.newUI.util.HexUtil;
import com.unionpay.minipay.newUI.util.ProgressHelper;
import com.unionpay.minipay.newUI.user.model.RecvGetCardTransDetail;
import com.unionpay.minipay.newUI.user.model.SendGetCardTransDetail;
import com.unionpay.minipay.newUI.user.service.UserApi;
import com.unionpay.minipay.newUI.user.util.DesCipher;
import com.unionpay.minipay.newUI.user.util.HexDecoder;

public class UserManageCardTransDetailActivity extends Activity {
    private TextView termIdText;
    private TextView bankNameText;
    private TextView cardNoText;
    /**
     * Null when the intent lacks card_no_trans; the query then sends nothing.
     */
    private String cardNoTrans;
    ListView transList;
    private CommonApplication app;
    /**
     * Package-private so the posted list and error runnables can read the response.
     */
    RecvGetCardTransDetail transDetailResult;
    private UserApi userService;
    ProgressHelper cardTransManager;
    private View.OnClickListener backClickListener = new CardTransDetailClickListener(this);

    private void initViews() {
        this.app = ((CommonApplication)getApplication());
        this.userService = this.app.getUserService();
        View headView = findViewById(R.id.user_manage_card_trans_detail_activity_header);
        View backButton = headView.findViewById(R.id.btn_activity_header_back);
        ((ImageView)headView.findViewById(R.id.iv_activity_header_title)).setImageResource(R.drawable.bg_title_user);
        backButton.setOnClickListener(this.backClickListener);
        this.termIdText = ((TextView)findViewById(R.id.tv_user_manage_card_trans_detail_activity_termId));
        this.bankNameText = ((TextView)findViewById(R.id.tv_user_manage_card_trans_detail_activity_bankName));
        this.cardNoText = ((TextView)findViewById(R.id.tv_user_manage_card_trans_detail_activity_cardNo));
        this.transList = ((ListView)findViewById(R.id.lv_user_manage_card_trans_detail_activity_translist));
        Intent intent = getIntent();
        if (intent != null) {
            String id = intent.getStringExtra("termId_binded");
            // Each label keeps its layout text when its extra is missing.
            if (id != null)
                this.termIdText.setText(id);
            id = intent.getStringExtra("bank_name");
            if (id != null)
                this.bankNameText.setText(id);
            id = intent.getStringExtra("card_no");
            if (id != null)
                this.cardNoText.setText(id);
            this.cardNoTrans = intent.getStringExtra("card_no_trans");
        }
        // Shared progress helper from the application, bound to this activity before loading
        // starts.
        this.cardTransManager = this.app.getProgressHelper();
        this.cardTransManager.init(this);
    }

    private void loadTransDetail() {
        this.cardTransManager.show();
        // The network query runs on a new thread so the service call does not block the UI.
        new Thread(new CardTransDetailRefreshRunnable(this)).start();
    }

    final void queryCardTransDetail() {
        SendGetCardTransDetail detail = new SendGetCardTransDetail();
        byte[] termId = this.app.getConversationKey().getBytes();
        // The conversation key text is hex-decoded to bytes; a null result skips the whole
        // request.
        byte[] termIdBytes = HexDecoder.hexToBytes(termId, termId.length);
        if (termIdBytes != null) {
            // user id is sent encrypted with the stored secret
            byte[] encodedTermId = DesCipher.encrypt(this.app.getPortalUserId().getBytes(), termIdBytes);
            // If encryption or hex conversion yields null, the request still goes out without
            // cdhdUsrId.
            if (encodedTermId != null) {
                String termIdStr = HexUtil.bytesToHexUpper(encodedTermId);
                if (termIdStr != null) {
                    detail.setCdhdUsrId(termIdStr);
                }
            }
            if (this.cardNoTrans != null) {
                detail.setCardNo(this.cardNoTrans);
                detail.setVersion(this.app.getSdkBuild());
                detail.setSource(this.app.getAppVersion());
                detail.setUniIdentifier(this.app.getDeviceSerial());
                detail.setUser_agent(this.app.getPlatform());
                detail.setConversationKey(this.app.getConversationKey());
                this.transDetailResult = this.userService.getCardTransDetail(detail);
                // No runnable is posted when the response or its status code is null; only
                // "000000" shows the list.
                if ((this.transDetailResult != null) && (this.transDetailResult.getStatusCode() != null))
                    if (this.transDetailResult.getStatusCode().equals("000000"))
                        runOnUiThread(new CardTransDetailListRunnable(this));
                    else
                        runOnUiThread(new ShowCardTransDetailErrorRunnable(this));
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_manage_card_trans_detail_activity);
        initViews();
        loadTransDetail();
    }

    protected void onRestart() {
        super.onRestart();
        // Rebinds the shared progress helper on return; the details are not reloaded.
        this.cardTransManager.init(this);
    }
}
