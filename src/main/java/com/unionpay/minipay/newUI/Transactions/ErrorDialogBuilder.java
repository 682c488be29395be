/*
 * AlertDialog.Builder that only keeps a reference to the TransferResultHandler; the dialogs it
 * builds are otherwise standard.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.app.AlertDialog;
import android.content.Context;

class ErrorDialogBuilder extends AlertDialog.Builder {

	final TransferResultHandler handler;

	ErrorDialogBuilder(TransferResultHandler handler,
			Context context) {
		super(context);
		this.handler = handler;
	}

}
