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
        String tAmount = this.activity.transactionResponse.getTotalAmount();
        if (tAmount != null) {
            this.activity.totalAmountView.setText(tAmount);
        }
        
        if (this.activity.transactions != null) {
            this.activity.transactions.clear();
            this.activity.adapter = new TransactionsAdapter(this.activity, this.activity.transactions);
            this.activity.listView.setAdapter(this.activity.adapter);
        }
        
        switch (this.activity.selectedTab) {
        default:
            this.activity.totalNumView0.setText(this.activity.transactionResponse.getTotalNum());
            break;
        case 1:
            this.activity.totalNumView1.setText(this.activity.transactionResponse.getTotalNum());
            break;
        case 2:
            this.activity.totalNumView2.setText(this.activity.transactionResponse.getTotalNum());
            break;
        case 3:
            this.activity.totalNumView3.setText(this.activity.transactionResponse.getTotalNum());
            break;
        }
        
        if (this.activity.transactionResponse.getData() != null) {
            ArrayList<DataGetLatestTransaction> tmpList = this.activity.transactionResponse.getData();
            
            if ((tmpList != null) && (tmpList.size() > 0)) {
                this.activity.totalCount = Integer.valueOf(this.activity.transactionResponse.getTotalNum());
                this.activity.loadedCount += tmpList.size();
                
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
