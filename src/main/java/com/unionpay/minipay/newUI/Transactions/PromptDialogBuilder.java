/*
 * AlertDialog.Builder that only keeps a reference to the AmountInputHandler; the dialogs it builds
 * are otherwise standard.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.app.AlertDialog;
import android.content.Context;

class PromptDialogBuilder extends AlertDialog.Builder {

	final AmountInputHandler handler;

	PromptDialogBuilder(AmountInputHandler handler,
			Context context) {
		super(context);
		this.handler = handler;
	}

}
