/*
 * OK-button listener for the failure dialog; it sets canShowProgress back to true so that later
 * in-progress codes can show progress again.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.content.DialogInterface;

class FailureDismissListener implements DialogInterface.OnClickListener {

	final AmountInputHandler handler;

	FailureDismissListener(AmountInputHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.handler.canShowProgress = true;

	}

}
