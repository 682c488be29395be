/*
 * AlertDialog builder that ECRechargeHandler uses for its failure dialog; it only keeps the
 * handler and adds no behavior.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.app.AlertDialog;
import android.content.Context;

class ECRechargeDialog extends AlertDialog.Builder {
	final ECRechargeHandler rechargeHandler;

	ECRechargeDialog(ECRechargeHandler rechargeHandler, Context activity) {
		super(activity);
		this.rechargeHandler = rechargeHandler;
	}
}
