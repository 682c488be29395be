/*
 * AlertDialog builder that BalanceResultHandler uses for its failure dialog; it only keeps the
 * handler and adds no behavior.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.app.AlertDialog;
import android.content.Context;

class BalanceResultDialog extends AlertDialog.Builder {
	final BalanceResultHandler resultHandler;

	BalanceResultDialog(BalanceResultHandler resultHandler, Context activity) {
		super(activity);
		this.resultHandler = resultHandler;
	}
}
