/*
 * OK-button listener for the detailedCode 2 dialog; clicking it sets canShowProgress back to true
 * so that showProgress can display progress again.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.content.DialogInterface;

class AmountDismissListener implements DialogInterface.OnClickListener {

	final AmountInputHandler handler;

	AmountDismissListener(AmountInputHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.handler.canShowProgress = true;

	}

}
