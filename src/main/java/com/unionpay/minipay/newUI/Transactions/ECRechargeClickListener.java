/*
 * OK-button listener for the failure dialog that ECRechargeHandler shows; clicking sets the
 * handler's progressEnabled flag back to true, so showProgress can display again.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.content.DialogInterface;

class ECRechargeClickListener implements DialogInterface.OnClickListener {
	final ECRechargeHandler rechargeHandler;

	ECRechargeClickListener(ECRechargeHandler rechargeHandler) {
		this.rechargeHandler = rechargeHandler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		rechargeHandler.progressEnabled = true;
	}
}
