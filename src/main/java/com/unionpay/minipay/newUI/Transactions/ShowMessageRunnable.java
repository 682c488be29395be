/*
 * Shows queryResponse's message as a long toast on the transfer-info activity; a null message is
 * skipped, so no toast appears for it.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.widget.Toast;

import com.unionpay.minipay.newUI.ToastUtil;

class ShowMessageRunnable implements Runnable {
	
	final TransactionTransferInfoActivity activity;
	
	ShowMessageRunnable(TransactionTransferInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		
		String msgStr = this.activity.queryResponse.getMsg();
		if (msgStr != null) {
			ToastUtil.showToast(this.activity, msgStr, Toast.LENGTH_LONG);
		}

	}

}
