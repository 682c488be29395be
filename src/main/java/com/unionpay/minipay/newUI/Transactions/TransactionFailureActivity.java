/*
 * Shows the screen for a failed transaction. The trans_type extra picks the header title image,
 * and the failure_info extra, when present, opens a dialog with that message. The back button and
 * the dialog button each get a listener object that holds this activity, so their actions run
 * against this screen.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.unionpay.minipay.app.R;

public class TransactionFailureActivity extends Activity {
    private View.OnClickListener clickListener = new FailureClickListener(this);

    private void initViews() {
        View header = findViewById(R.id.transaction_failure_activity_header);
        View backButton = header.findViewById(R.id.btn_activity_header_back);
        backButton.setOnClickListener(this.clickListener);
        ImageView titleImage = header.findViewById(R.id.iv_activity_header_title);

        Intent intent = getIntent();
        int transType;
        
        if (intent != null) {
            transType = intent.getIntExtra("trans_type", 0);
            
            // Values 1 to 4 each pick a title; any other value, including the default 0, leaves
            // the layout's own image.
            switch(transType) {
            case 1:
                titleImage.setImageResource(R.drawable.bg_title_balance);
                break;
            case 2:
                titleImage.setImageResource(R.drawable.bg_title_ec);
                break;
            case 3:
                titleImage.setImageResource(R.drawable.bg_title_transfer);
                break;
            case 4:
                titleImage.setImageResource(R.drawable.bg_title_scan);
                break;
            }
            
            String failureInfo = intent.getStringExtra("failure_info");
            
            // Without a message the screen shows with no dialog.
            if (failureInfo != null) {
                showFailureDialog(failureInfo);
            }
        }
    }

    private void showFailureDialog(String info) {
        new AlertDialog.Builder(this).setTitle("交易失败").setMessage(info)
                .setPositiveButton("返回", new FailureDialogListener(this)).create().show();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transaction_failure_activity);
        initViews();
    }
}
