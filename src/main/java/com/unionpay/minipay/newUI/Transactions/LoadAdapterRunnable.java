/*
 * Replaces the activity's cardList with the data from queryResponse, builds a new
 * TransferCardAdapter over it using the activity's handler, and installs it on transferList
 * together with the swipe touchListener.
 */
package com.unionpay.minipay.newUI.Transactions;

import com.unionpay.minipay.newUI.Transactions.adapter.TransferCardAdapter;

class LoadAdapterRunnable implements Runnable {
	
	final TransactionTransferInfoActivity activity;
	
	LoadAdapterRunnable(TransactionTransferInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		
		this.activity.cardList = this.activity.queryResponse.getData();
		this.activity.adapter = new TransferCardAdapter(this.activity,
				this.activity.handler, this.activity.cardList);
		this.activity.transferList.setAdapter(this.activity.adapter);
		this.activity.transferList.setOnTouchListener(this.activity.touchListener);

	}

}
