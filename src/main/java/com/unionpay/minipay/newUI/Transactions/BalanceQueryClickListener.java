/*
 * OK-button listener for the memo dialog that BalanceQueryHandler shows for success code 2;
 * clicking sets the handler's progressEnabled flag back to true.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.content.DialogInterface;

class BalanceQueryClickListener implements DialogInterface.OnClickListener {
	final BalanceQueryHandler queryHandler;

	BalanceQueryClickListener(BalanceQueryHandler queryHandler) {
		this.queryHandler = queryHandler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		queryHandler.progressEnabled = true;
	}
}
