package com.unionpay.minipay.newUI.Transactions;

import android.content.DialogInterface;

class AmountCancelListener implements DialogInterface.OnClickListener {

	final AmountInputHandler handler;

	AmountCancelListener(AmountInputHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Cancels the session, then dismisses the progress dialog if there is one.
		this.handler.activity.nfcSession.cancelTransaction();
		if (this.handler.activity.progressDialog != null) {
			this.handler.activity.progressDialog.dismiss();
		}

	}

}
