/*
 * Payment failure-dialog button listener: a click sets the pay handler's progressEnabled back to
 * true, then finishes the activity, closing the payment screen.
 */
package com.unionpay.minipay.newUI.qrcode;

import android.content.DialogInterface;

class PayResultFailureClickListener implements DialogInterface.OnClickListener {
    final PayResultHandler handler;
    PayResultFailureClickListener(PayResultHandler handler) {
        this.handler = handler;
    }
    public void onClick(DialogInterface editText, int which) {
        this.handler.progressEnabled = true;
        this.handler.activity.finish();
    }

}
