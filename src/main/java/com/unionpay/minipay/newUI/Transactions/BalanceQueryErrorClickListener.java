/*
 * OK-button listener for the failure dialog that BalanceQueryHandler shows on status 36866;
 * clicking sets the handler's progressEnabled flag back to true.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.content.DialogInterface;

class BalanceQueryErrorClickListener implements DialogInterface.OnClickListener {
	final BalanceQueryHandler queryHandler;

	BalanceQueryErrorClickListener(BalanceQueryHandler queryHandler) {
		this.queryHandler = queryHandler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		queryHandler.progressEnabled = true;
	}
}
