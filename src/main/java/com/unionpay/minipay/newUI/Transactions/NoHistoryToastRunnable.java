/*
 * Shows a long toast on the transfer-info activity telling the user that there are no history
 * records.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.widget.Toast;

import com.unionpay.minipay.newUI.ToastUtil;

class NoHistoryToastRunnable implements Runnable {
	
	final TransactionTransferInfoActivity activity;
	
	NoHistoryToastRunnable(TransactionTransferInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		
		ToastUtil.showToast(this.activity, "无历史记录", Toast.LENGTH_LONG);
	}

}
