/*
 * Dialog button listener that reaches the activity through the held ECRechargeHandler, cancels the
 * pay client's transaction, and dismisses the progress dialog if one exists.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.content.DialogInterface;

class DialogCloseListener implements DialogInterface.OnClickListener {
    final ECRechargeHandler handler;

    DialogCloseListener(ECRechargeHandler handler) {
        this.handler = handler;
    }

    public void onClick(DialogInterface dialog, int i) {
        this.handler.activity.payClient.cancelTransaction();
        if (this.handler.activity.progressDialog != null) {
            this.handler.activity.progressDialog.dismiss();
        }
    }
}
