/*
 * Confirm listener for the whole-unit amount prompt; it appends "00" to the typed digits before
 * calling nfcSession.setAmount, so "35" is sent as "3500" and empty input is sent as "00".
 */
package com.unionpay.minipay.newUI.Transactions;

import android.content.DialogInterface;
import android.widget.EditText;

class AmountZeroSuffixListener implements DialogInterface.OnClickListener {

	final AmountInputHandler handler;

	private final EditText input;

	AmountZeroSuffixListener(AmountInputHandler handler,
			EditText amountInput) {
		this.handler = handler;
		this.input = amountInput;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		this.handler.activity.nfcSession.setAmount(this.input.getText().toString()
				+ "00");
	}

}
