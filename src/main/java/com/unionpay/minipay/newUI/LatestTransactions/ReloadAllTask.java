/*
 * Background job that fetches the first page, then queries the per-type counts, and dismisses the
 * loading indicator only after both calls have returned.
 */
package com.unionpay.minipay.newUI.LatestTransactions;

class ReloadAllTask implements Runnable
{
    final LatestTransactionsActivity activity;
    
    ReloadAllTask(LatestTransactionsActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void run()
    {
        this.activity.fetchFirstPage();
        this.activity.queryTypeCounts();
        this.activity.loadingManager.dismiss();
    }
}
