/*
 * OK-button listener for the detailedCode 5 prompt; clicking it calls notifyWorker on the
 * activity's nfcSession so the session can continue.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.content.DialogInterface;

class AmountRetryListener implements DialogInterface.OnClickListener {

	final AmountInputHandler handler;

	AmountRetryListener(AmountInputHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		handler.activity.nfcSession.notifyWorker();

	}

}
