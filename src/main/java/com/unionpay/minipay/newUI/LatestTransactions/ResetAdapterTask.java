/*
 * Empties the shared transactions list and binds a new adapter over it, so the list view shows no
 * rows. It does nothing while transactions is null.
 */
package com.unionpay.minipay.newUI.LatestTransactions;

class ResetAdapterTask implements Runnable
{
    final LatestTransactionsActivity activity;
    
    ResetAdapterTask(LatestTransactionsActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void run()
    {
        if (this.activity.transactions != null) {
            this.activity.transactions.clear();
            this.activity.adapter = new TransactionsAdapter(this.activity, this.activity.transactions);
            this.activity.listView.setAdapter(this.activity.adapter);
        }
    }
}
