/*
 * Merges a freshly fetched page of transactions into the list already on screen, and is meant to
 * run on the UI thread once the activity has stored the response in latestResponse. It writes the
 * reported total into the count label of the selected tab. It then moves itemOffset forward by the
 * raw page size and appends only the entries whose status equals "00" to the adapter's existing
 * list.
 */
package com.unionpay.minipay.newUI.LatestTransactions;

import com.unionpay.minipay.newUI.user.model.DataGetLatestTransaction;

import java.util.ArrayList;

class AppendTransactionsTask implements Runnable
{
    final LatestTransactionsActivity activity;
    
    AppendTransactionsTask(LatestTransactionsActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void run()
    {
        // Tabs 1, 2 and 3 update the purchase, load and transfer labels; any other value,
        // including 0, falls to default and updates the all-count label.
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
                // Integer.valueOf throws NumberFormatException when getTotalNum is not a decimal
                // integer, which stops the append before the list changes.
                this.activity.pendingCount = Integer.valueOf(this.activity.latestResponse.getTotalNum());
                // The offset grows by every returned row, filtered or not, so the next request
                // starts after the whole page; for example, 20 rows with 3 non-"00" entries still
                // add 20.
                this.activity.itemOffset += tmpList.size();
                
                ArrayList<DataGetLatestTransaction> appendList = new ArrayList<DataGetLatestTransaction>();
                for (int i = 0; i < tmpList.size(); ++i) {
                    if ((tmpList.get(i).getTransStatus() != null)
                            && tmpList.get(i).getTransStatus().equals("00")) {
                        
                        appendList.add(tmpList.get(i));
                    }
                }
                
                // The new rows are appended to the adapter's own list, which is then set back, so
                // earlier pages stay above them.
                ArrayList<DataGetLatestTransaction> list = this.activity.adapter.getTransactions();
                
                for (int j = 0; j < appendList.size(); ++j) {
                    list.add(appendList.get(j));
                }
                this.activity.adapter.setTransactions(list);
                
                this.activity.adapter.notifyDataSetChanged();
            }
        }
    }
}
