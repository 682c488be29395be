/*
 * Replaces the displayed list with the page held in latestResponse instead of appending to it. It
 * sets the total amount, clears the old list behind a fresh empty adapter and updates the selected
 * tab's count. It then builds a new list of entries whose status equals "00" and binds a new
 * adapter to it. itemOffset is increased here, not reset.
 */
package com.unionpay.minipay.newUI.LatestTransactions;

import com.unionpay.minipay.newUI.user.model.DataGetLatestTransaction;

import java.util.ArrayList;

class RefreshTransactionsTask implements Runnable
{
    final LatestTransactionsActivity activity;
    
    RefreshTransactionsTask(LatestTransactionsActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void run()
    {
        String tAmount = this.activity.latestResponse.getTotalAmount();
        if (tAmount != null) {
            this.activity.amountView.setText(tAmount);
        }
        
        // Clearing first means the old rows disappear even when the response carries no data and
        // the block below is skipped.
        if (this.activity.transactions != null) {
            this.activity.transactions.clear();
            this.activity.adapter = new TransactionsAdapter(this.activity, this.activity.transactions);
            this.activity.listView.setAdapter(this.activity.adapter);
        }
        
        // Same tab mapping as the append task: 1, 2 and 3 pick their labels, and every other value
        // updates the all-count label.
        switch (this.activity.selectedTab) {
        default:
            this.activity.allCountView.setText(this.activity.latestResponse.getTotalNum());
            break;
        case 1:
            this.activity.purchaseCountView.setText(this.activity.latestResponse.getTotalNum());
            break;
        case 2:
            this.activity.loadCountView.setText(this.activity.latestResponse.getTotalNum());
            break;
        case 3:
            this.activity.transferCountView.setText(this.activity.latestResponse.getTotalNum());
            break;
        }
        
        if (this.activity.latestResponse.getData() != null) {
            ArrayList<DataGetLatestTransaction> tmpList = this.activity.latestResponse.getData();
            
            if ((tmpList != null) && (tmpList.size() > 0)) {
                this.activity.pendingCount = Integer.valueOf(this.activity.latestResponse.getTotalNum());
                this.activity.itemOffset += tmpList.size();
                
                // A new list replaces the cleared one, so only the filtered rows of this page
                // reach the adapter bound below.
                this.activity.transactions = new ArrayList<DataGetLatestTransaction>();
                for (int i = 0; i < tmpList.size(); ++i) {
                    if ((tmpList.get(i).getTransStatus() != null)
                            && tmpList.get(i).getTransStatus().equals("00")) {
                        
                        this.activity.transactions.add(tmpList.get(i));
                    }
                }
                
                this.activity.adapter = new TransactionsAdapter(this.activity, this.activity.transactions);
                this.activity.listView.setAdapter(this.activity.adapter);
            }
        }
    }
}
