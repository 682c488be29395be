/*
 * OK-button listener for the failure dialog that ECResultHandler shows; clicking sets the
 * handler's progressEnabled flag back to true.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.content.DialogInterface;

class ECResultClickListener implements DialogInterface.OnClickListener {
	final ECResultHandler resultHandler;

	ECResultClickListener(ECResultHandler resultHandler) {
		this.resultHandler = resultHandler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		resultHandler.progressEnabled = true;
	}
}
