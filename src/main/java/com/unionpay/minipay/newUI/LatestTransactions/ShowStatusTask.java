/*
 * Passes the stored typeCountResponse to updateTypeCounts, so that update runs on whichever thread
 * this task is posted to.
 */
package com.unionpay.minipay.newUI.LatestTransactions;

class ShowStatusTask implements Runnable
{
    final LatestTransactionsActivity activity;
    
    ShowStatusTask(LatestTransactionsActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void run()
    {
        this.activity.updateTypeCounts(this.activity.typeCountResponse);
    }
}
