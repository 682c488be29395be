/*
 * Dialog button listener that only dismisses the dialog it belongs to, whichever button was
 * pressed.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.content.DialogInterface;

class ECDialogDismisser implements DialogInterface.OnClickListener {
	final TransactionECActivity activity;
	ECDialogDismisser(TransactionECActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
