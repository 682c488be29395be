/*
 * AlertDialog builder for the card-payment failure dialog; beyond the standard builder it only
 * stores the handler that created it.
 */
package com.unionpay.minipay.newUI.qrcode;

import android.app.AlertDialog;
import android.content.Context;

class CardPayFailureDialogBuilder extends AlertDialog.Builder {
	final CardPayResultHandler handler;
	CardPayFailureDialogBuilder(CardPayResultHandler handler, Context activity) {
		super(activity);
		this.handler = handler;
	}
}
