/*
 * AlertDialog builder for the card-payment detail dialog; beyond the standard builder it only
 * stores the handler that created it.
 */
package com.unionpay.minipay.newUI.qrcode;

import android.app.AlertDialog;
import android.content.Context;

class CardPayDetailDialogBuilder extends AlertDialog.Builder {
	final CardPayResultHandler handler;
	CardPayDetailDialogBuilder(CardPayResultHandler handler, Context context) {
		super(context);
		this.handler = handler;
	}
}
