/*
 * Dialog button listener for the card-payment failure dialog. A click sets the handler's
 * progressEnabled to true, so later progress messages can show again.
 */
package com.unionpay.minipay.newUI.qrcode;

import android.content.DialogInterface;

class CardPayFailureClickListener implements DialogInterface.OnClickListener {
	final CardPayResultHandler handler;
	CardPayFailureClickListener(CardPayResultHandler handler) {
		this.handler = handler;
	}
    public void onClick(DialogInterface editText, int which) {
    	this.handler.progressEnabled = true;
    }
}
