/*
 * Background job that fetches the next page, then dismisses the loading indicator once that call
 * has returned.
 */
package com.unionpay.minipay.newUI.LatestTransactions;

class ReloadTransactionsTask implements Runnable
{
    final LatestTransactionsActivity activity;
    
    ReloadTransactionsTask(LatestTransactionsActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void run()
    {
        this.activity.fetchNextPage();
        this.activity.loadingManager.dismiss();
    }
}
