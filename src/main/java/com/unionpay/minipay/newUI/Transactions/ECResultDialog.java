/*
 * AlertDialog builder that ECResultHandler uses for its failure dialog; it only keeps the handler
 * and adds no behavior.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.app.AlertDialog;
import android.content.Context;

class ECResultDialog extends AlertDialog.Builder {
	final ECResultHandler resultHandler;

	ECResultDialog(ECResultHandler resultHandler, Context activity) {
		super(activity);
		this.resultHandler = resultHandler;
	}
}
