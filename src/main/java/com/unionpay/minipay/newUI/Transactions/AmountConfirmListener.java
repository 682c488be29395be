/*
 * Dialog button listener for the free-form amount prompt; on click it reads the EditText's current
 * text and passes it unchanged to the activity's nfcSession.setAmount.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.content.DialogInterface;
import android.widget.EditText;

class AmountConfirmListener implements DialogInterface.OnClickListener {

	final AmountInputHandler handler;

	private final EditText input;

	AmountConfirmListener(AmountInputHandler handler,
			EditText amountInput) {
		this.handler = handler;
		this.input = amountInput;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String amountInput = this.input.getText().toString();
		this.handler.activity.nfcSession.setAmount(amountInput);

	}

}
