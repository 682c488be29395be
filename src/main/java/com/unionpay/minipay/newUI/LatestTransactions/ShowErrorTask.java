/*
 * Shows the message from the activity's typeCountResponse as a long toast, so typeCountResponse
 * must be set before this task runs.
 */
package com.unionpay.minipay.newUI.LatestTransactions;

import android.widget.Toast;
import com.unionpay.minipay.newUI.ToastUtil;

class ShowErrorTask implements Runnable
{
    final LatestTransactionsActivity activity;
    
    ShowErrorTask(LatestTransactionsActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void run()
    {
        ToastUtil.showToast(this.activity, this.activity.typeCountResponse.getMsg(), Toast.LENGTH_LONG);
    }
}
