/*
 * AlertDialog builder that BalanceQueryHandler uses for its success memo dialog; it only keeps the
 * handler and adds no behavior.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.app.AlertDialog;
import android.content.Context;

class BalanceQueryDialog extends AlertDialog.Builder {
	final BalanceQueryHandler queryHandler;

	BalanceQueryDialog(BalanceQueryHandler queryHandler, Context activity) {
		super(activity);
		this.queryHandler = queryHandler;
	}
}
