/*
 * Dialog button handler that only dismisses the dialog it is attached to; the held activity is not
 * touched on click.
 */
package com.unionpay.minipay.newUI;

import android.content.DialogInterface;

class DismissDialogListener implements android.content.DialogInterface.OnClickListener {

    final HomeActivity activity;

    DismissDialogListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
