/*
 * Shows the message from the activity's latestResponse as a long toast, so latestResponse must be
 * set before this task is posted.
 */
package com.unionpay.minipay.newUI.LatestTransactions;

import android.widget.Toast;
import com.unionpay.minipay.newUI.ToastUtil;

class ShowMessageTask implements Runnable
{
    final LatestTransactionsActivity activity;
    
    ShowMessageTask(LatestTransactionsActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void run()
    {
        ToastUtil.showToast(this.activity, this.activity.latestResponse.getMsg(), Toast.LENGTH_LONG);
    }
}
