/*
 * OK-button listener for the TransferResultHandler failure dialog; it sets canShowProgress back to
 * true so that showProgress works again.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.content.DialogInterface;

class ResultDismissListener implements DialogInterface.OnClickListener {

	final TransferResultHandler handler;

	ResultDismissListener(TransferResultHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		handler.canShowProgress = true;

	}

}
