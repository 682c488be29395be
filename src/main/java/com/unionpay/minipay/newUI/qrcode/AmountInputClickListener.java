/*
 * Dialog OK-button listener that reads the amount typed into the dialog's EditText at click time
 * and passes it, as a raw string, to the activity's secure channel through setAmount.
 */
package com.unionpay.minipay.newUI.qrcode;

import android.content.DialogInterface;
import android.widget.EditText;

class AmountInputClickListener implements DialogInterface.OnClickListener {
	final CardPayResultHandler handler;
    private final EditText input;
    AmountInputClickListener(CardPayResultHandler handler, EditText input) {
    	this.handler = handler;
        this.input = input;
    }
    public void onClick(DialogInterface dialog, int which) {
    	this.handler.activity.secureChannel.setAmount(input.getText().toString());
    }
};
