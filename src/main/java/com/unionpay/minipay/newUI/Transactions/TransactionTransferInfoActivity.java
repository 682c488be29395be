/*
 * Shows the user's saved transfer-in cards and deletes them by seqId. initViews wires the back
 * button and calls refreshCards, which shows the shared progress helper and starts a worker
 * thread; reloadCards does the same with a different runnable. queryTransferCards and
 * deleteTransferCard call the user service directly and post their outcomes with runOnUiThread, so
 * they can run on a worker thread. State shared with the listeners and runnables lives in fields:
 * the last queryResponse, the card list and adapter, and the seqId chosen for deletion.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.unionpay.minipay.app.R;
import com.unionpay.minipay.newUI.CommonApplication;
import com.unionpay.minipay.newUI.util.HexUtil;
import com.unionpay.minipay.newUI.util.ProgressHelper;
import com.unionpay.minipay.newUI.user.model.DataQueryTransferCardInfo;
import com.unionpay.minipay.newUI.user.model.RecvDelTransferCardNo;
import com.unionpay.minipay.newUI.user.model.RecvQueryTransferCardInfo;
import com.unionpay.minipay.newUI.user.model.SendDelTransferCardNo;
import com.unionpay.minipay.newUI.user.model.SendQueryTransferCardInfo;
import com.unionpay.minipay.newUI.user.service.UserApi;
import com.unionpay.minipay.newUI.user.util.DesCipher;
import com.unionpay.minipay.newUI.user.util.HexDecoder;
import com.unionpay.minipay.newUI.Transactions.adapter.TransferCardAdapter;

import java.util.ArrayList;

public class TransactionTransferInfoActivity extends Activity {
    CommonApplication app;
    ListView transferList;
    /**
     * Overwritten by every queryTransferCards call that sends a request, with null when the
     * service returns null.
     */
    RecvQueryTransferCardInfo queryResponse;
    TransferCardAdapter adapter;
    ArrayList<DataQueryTransferCardInfo> cardList;
    private UserApi userService;
    int position;
    /**
     * The card to delete; deleteTransferCard reads it, so it must be set before that call.
     */
    String seqId;
    ProgressHelper sessionManager;

    Handler handler = new TransferInfoHandler(this);

    private View.OnClickListener clickListener = new TransferInfoClickListener(this);
    View.OnTouchListener touchListener = new SwipeTouchListener(this);

    /**
     * Binds the application's progress helper to this screen before refreshCards shows it.
     */
    private void initViews() {
        app = (CommonApplication) getApplication();
        userService = app.getUserService();
        sessionManager = app.getProgressHelper();
        sessionManager.init(this);
        transferList = findViewById(R.id.lv_transaction_transfer_info_activity_list);
        View titleView = findViewById(R.id.transaction_transfer_info_activity_header);
        View header_back_btn = titleView.findViewById(R.id.btn_activity_header_back);
        ImageView header_title = (ImageView) (titleView.findViewById(R.id.iv_activity_header_title));
        header_title.setImageResource(R.drawable.bg_title_transfer);
        header_back_btn.setOnClickListener(clickListener);
        refreshCards();
    }

    /**
     * Sends the request only when the conversation key hex-decodes; the decoded bytes are the DES
     * key that encrypts the portal user id, which is sent as upper-case hex.
     */
    final void queryTransferCards(){
        SendQueryTransferCardInfo sendQueryTransferCardInfo = new SendQueryTransferCardInfo();

        byte tinfo[] = null;
        tinfo = HexDecoder.hexToBytes(app.getConversationKey().getBytes(),
                app.getConversationKey().getBytes().length);
        if (tinfo != null) {
            byte encryptbytes[] = DesCipher.encrypt(app.getPortalUserId()
                    .getBytes(), tinfo);
            if (encryptbytes != null) {
                String cdhdidString = HexUtil.bytesToHexUpper(encryptbytes);
                if (cdhdidString != null)
                    sendQueryTransferCardInfo.setCdhdUsrId(cdhdidString);
            }
            sendQueryTransferCardInfo.setConversationKey(app.getConversationKey());
            sendQueryTransferCardInfo.setSource(app.getAppVersion());
            sendQueryTransferCardInfo.setVersion(app.getSdkBuild());
            sendQueryTransferCardInfo.setUniIdentifier(app.getDeviceSerial());
            sendQueryTransferCardInfo.setUser_agent(app.getPlatform());
            // Asks for page 1 with up to 100 cards; cards past the first 100 are not requested
            // here.
            sendQueryTransferCardInfo.setPageSize("100");
            sendQueryTransferCardInfo.setCurrentPage("1");

            queryResponse = userService.queryTransferCardInfo(sendQueryTransferCardInfo);

            // Status 000000 with a non-empty list loads the adapter, 000000 with no data shows the
            // no-history toast, and any other status shows the message; a null response or status,
            // or an empty list, posts nothing.
            if (queryResponse != null && queryResponse.getStatusCode() != null) {
                if (queryResponse.getStatusCode().equals("000000")) {
                    if (queryResponse.getData() != null) {
                        ArrayList<DataQueryTransferCardInfo> cards = queryResponse.getData();
                        if (cards != null && cards.size()>0) {
                            runOnUiThread(new LoadAdapterRunnable(this));
                        }

                    } else {
                        runOnUiThread(new NoHistoryToastRunnable(this));
                    }
                } else {
                    runOnUiThread(new ShowMessageRunnable(this));
                }
            }
        }
    }

    /**
     * Fields are filled before the key check, but the request is sent only when the key
     * hex-decodes.
     */
    final void deleteTransferCard(){
        SendDelTransferCardNo sendDelTransferCardNo = new SendDelTransferCardNo();
        sendDelTransferCardNo.setSeqId(seqId);
        sendDelTransferCardNo.setSource(app.getAppVersion());
        sendDelTransferCardNo.setVersion(app.getSdkBuild());
        sendDelTransferCardNo.setConversationKey(app.getConversationKey());
        sendDelTransferCardNo.setUniIdentifier(app.getDeviceSerial());
        sendDelTransferCardNo.setUser_agent(app.getPlatform());

        byte tinfo[] = null;
        tinfo = HexDecoder.hexToBytes(app.getConversationKey().getBytes(),
                app.getConversationKey().getBytes().length);
        if (tinfo != null) {
            byte encryptbytes[] = DesCipher.encrypt(app.getPortalUserId()
                    .getBytes(), tinfo);
            if (encryptbytes != null) {
                String cdhdidString = HexUtil.bytesToHexUpper(encryptbytes);
                if (cdhdidString != null)
                    sendDelTransferCardNo.setCdhdUsrId(cdhdidString);
            }
            RecvDelTransferCardNo recvDelTransferCardNo = userService.deleteTransferCardNo(sendDelTransferCardNo);

            if (recvDelTransferCardNo != null
                    && recvDelTransferCardNo.getStatusCode() != null) {
                // Only status 000000 posts DeleteSuccessRunnable; any other reply posts nothing.
                if (recvDelTransferCardNo.getStatusCode().equals("000000")) {
                    runOnUiThread(new DeleteSuccessRunnable(this));
                } else {

                }
            }
        }
    }

    /**
     * refreshCards and reloadCards both show the progress helper on the calling thread, then run
     * their runnable on a new thread.
     */
    private void refreshCards() {
        sessionManager.show();
        new Thread(new InfoReloadRunnable(this)).start();
    }
    final void reloadCards(){
    	sessionManager.show();
		Thread refreshThread = new Thread(new InfoRefreshRunnable(this));
		refreshThread.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transaction_transfer_info_activity);
        initViews();
    }

    @Override
    protected void onRestart() {
        // Rebinds the shared progress helper to this screen when it comes back to the front.
        super.onRestart();
        sessionManager.init(this);
    }
}
