/*
 * Dialog button listener for the card-payment detail dialog. A click sets the handler's
 * progressEnabled back to true and leaves the activity open.
 */
package com.unionpay.minipay.newUI.qrcode;

import android.content.DialogInterface;

class CardPayDetailClickListener implements DialogInterface.OnClickListener {
	final CardPayResultHandler handler;
	CardPayDetailClickListener(CardPayResultHandler handler) {
		this.handler = handler;
	}
    public void onClick(DialogInterface editText, int which) {
    	this.handler.progressEnabled = true;
    }
}
