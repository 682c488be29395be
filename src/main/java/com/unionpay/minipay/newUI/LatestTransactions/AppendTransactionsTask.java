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
                
                ArrayList<DataGetLatestTransaction> appendList = new ArrayList<DataGetLatestTransaction>();
                for (int i = 0; i < tmpList.size(); ++i) {
                    if ((tmpList.get(i).getTransStatus() != null)
                            && tmpList.get(i).getTransStatus().equals("00")) {
                        
                        appendList.add(tmpList.get(i));
                    }
                }
                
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
