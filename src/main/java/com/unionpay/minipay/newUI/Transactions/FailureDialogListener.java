/*
 * Dialog button listener that finishes the whole failure activity, not just the dialog, whichever
 * button of the dialog is pressed.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.content.DialogInterface;

class FailureDialogListener implements DialogInterface.OnClickListener {
	final TransactionFailureActivity activity;
	FailureDialogListener(TransactionFailureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
