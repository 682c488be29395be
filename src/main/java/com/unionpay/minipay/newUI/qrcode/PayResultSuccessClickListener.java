/*
 * Payment success-dialog button listener: on tap it sets the pay handler's progressEnabled back to
 * true, then finishes the activity, closing the payment screen.
 */
package com.unionpay.minipay.newUI.qrcode;

import android.content.DialogInterface;

class PayResultSuccessClickListener implements DialogInterface.OnClickListener {

    final PayResultHandler handler;
    PayResultSuccessClickListener(PayResultHandler handler) {
        this.handler = handler;
    }
    @Override
    public void onClick(DialogInterface editText, int which) {
        this.handler.progressEnabled = true;
        this.handler.activity.finish();
    }

}
