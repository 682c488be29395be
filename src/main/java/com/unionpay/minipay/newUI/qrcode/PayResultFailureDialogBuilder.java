/*
 * AlertDialog builder for the payment failure dialog; beyond the standard builder it only stores
 * the PayResultHandler that created it.
 */
package com.unionpay.minipay.newUI.qrcode;

import android.app.AlertDialog;
import android.content.Context;

class PayResultFailureDialogBuilder  extends AlertDialog.Builder {
    final PayResultHandler handler;
    PayResultFailureDialogBuilder(PayResultHandler handler,
            Context activity) {
        super(activity);
        this.handler = handler;
    }
}
