/*
 * OK-button listener for the failure dialog that BalanceResultHandler shows; clicking sets the
 * handler's progressEnabled flag back to true, so showProgress can display again.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.content.DialogInterface;

class BalanceResultClickListener implements DialogInterface.OnClickListener {
	final BalanceResultHandler resultHandler;

	BalanceResultClickListener(BalanceResultHandler resultHandler) {
		this.resultHandler = resultHandler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		resultHandler.progressEnabled = true;
	}
}
