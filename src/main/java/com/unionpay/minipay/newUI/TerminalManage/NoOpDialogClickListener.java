/*
 * Dialog click listener with an empty body, so pressing its button just lets the dialog close by
 * default with no other effect.
 */
package com.unionpay.minipay.newUI.TerminalManage;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    final TerminalManageBTActivity activity;

    NoOpDialogClickListener(TerminalManageBTActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
