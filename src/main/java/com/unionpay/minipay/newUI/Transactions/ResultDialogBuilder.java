/*
 * AlertDialog.Builder that only keeps a reference to the TransferResultHandler; the dialogs it
 * builds are otherwise standard.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.app.AlertDialog;
import android.content.Context;

class ResultDialogBuilder extends AlertDialog.Builder {

	final TransferResultHandler handler;

	ResultDialogBuilder(
			TransferResultHandler handler, Context context) {
		super(context);
		this.handler = handler;
	}

}
