/*
 * After a card record is deleted, shows a success toast, removes the cardList entry at the
 * activity's position (set by TransferInfoHandler), then sets a new TransferCardAdapter on
 * transferList and reattaches touchListener.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.widget.Toast;

import com.unionpay.minipay.newUI.ToastUtil;
import com.unionpay.minipay.newUI.Transactions.adapter.TransferCardAdapter;

class DeleteSuccessRunnable implements Runnable {
	
	final TransactionTransferInfoActivity activity;
	
	DeleteSuccessRunnable(TransactionTransferInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		
		ToastUtil.showToast(this.activity, "删除成功", Toast.LENGTH_LONG);
		
		this.activity.cardList.remove(this.activity.position);
		this.activity.adapter = new TransferCardAdapter(this.activity, this.activity.handler,
				this.activity.cardList);
		this.activity.transferList.setAdapter(this.activity.adapter);
		this.activity.transferList.setOnTouchListener(this.activity.touchListener);

	}

}
