/*
 * Confirm-button listener for the amount prompt that BalanceQueryHandler opens; on click it passes
 * the typed text unchanged, with no unit conversion, to the activity's pbocClient as the amount.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.content.DialogInterface;
import android.widget.EditText;

class AmountInputConfirmListener implements DialogInterface.OnClickListener {
	final BalanceQueryHandler queryHandler;
	private final EditText amountInput;

	AmountInputConfirmListener(BalanceQueryHandler queryHandler, EditText amountInput) {
		this.queryHandler = queryHandler;
		this.amountInput = amountInput;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		queryHandler.activity.pbocClient.setAmount(amountInput.getText().toString());
	}
}
