/*
 * AlertDialog builder that BalanceQueryHandler uses for its failure dialog; it only keeps the
 * handler and adds no behavior.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.app.AlertDialog;
import android.content.Context;

class BalanceQueryErrorDialog extends AlertDialog.Builder {
	final BalanceQueryHandler queryHandler;

	BalanceQueryErrorDialog(BalanceQueryHandler queryHandler, Context activity) {
		super(activity);
		this.queryHandler = queryHandler;
	}
}
