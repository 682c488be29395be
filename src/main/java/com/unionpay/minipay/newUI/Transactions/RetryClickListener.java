/*
 * OK-button listener for the detailedCode 5 dialog in TransferResultHandler; clicking it calls
 * finishInteraction on the transfer activity's cardReader.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {

	final TransferResultHandler handler;

	RetryClickListener(TransferResultHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.handler.activity.cardReader.finishInteraction();

	}

}
