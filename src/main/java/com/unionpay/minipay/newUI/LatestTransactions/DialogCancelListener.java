/*
 * Dialog button listener that only cancels the dialog it belongs to; onClick never uses the stored
 * activity.
 */
package com.unionpay.minipay.newUI.LatestTransactions;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener
{
    final LatestTransactionsActivity activity;
    
    DialogCancelListener(LatestTransactionsActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
