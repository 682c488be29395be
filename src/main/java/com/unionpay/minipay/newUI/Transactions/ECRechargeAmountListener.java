/*
 * Confirm-button listener for the recharge amount prompt that ECRechargeHandler opens. It reads
 * the typed whole-yuan amount. It either hands the amount to payClient.setAmount in fen, or
 * rejects it by closing progress, showing the load text again and cancelling the transaction.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.unionpay.minipay.newUI.ToastUtil;

class ECRechargeAmountListener implements DialogInterface.OnClickListener {
	final ECRechargeHandler rechargeHandler;
	private final EditText amountInput;

	ECRechargeAmountListener(ECRechargeHandler rechargeHandler, EditText amountInput) {
		this.rechargeHandler = rechargeHandler;
		this.amountInput = amountInput;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Amounts below activity.amountYuan are rejected with a toast, the load text is shown again
		// and the load is cancelled.
		if (!amountInput.getText().toString().equals("")
				&& Long.valueOf(amountInput.getText().toString()) < rechargeHandler.activity.amountYuan) {
			// The rejection ends the same way as the empty-input branch below: progress closed,
			// load text shown, transaction cancelled.
			ToastUtil.showToast(rechargeHandler.activity, "金额小于最小输入金额", Toast.LENGTH_LONG);
			if (rechargeHandler.activity.progressDialog != null) {
				rechargeHandler.activity.progressDialog.dismiss();
			}
			rechargeHandler.activity.showLoadText();
			rechargeHandler.activity.payClient.cancelTransaction();
		} else if (!amountInput.getText().toString().equals("")) {
			// Yuan become fen by appending two zeros to the digits, so an input of 25 is sent as
			// the string 2500.
			rechargeHandler.activity.payClient.setAmount(new StringBuilder(String.valueOf(amountInput.getText().toString()))
					.append("00").toString());
		} else {
			// Empty input closes the progress dialog and cancels the load.
			if (rechargeHandler.activity.progressDialog != null) {
				rechargeHandler.activity.progressDialog.dismiss();
			}
			rechargeHandler.activity.showLoadText();
			rechargeHandler.activity.payClient.cancelTransaction();
		}
	}
}
