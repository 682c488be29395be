/*
 * Aborts card-tail verification by sending message 15, which stops the card reader and dismisses
 * the progress dialog, then closes this dialog.
 */
package com.unionpay.minipay.newUI.TerminalManage;

import android.content.DialogInterface;

class CardTailCancelListener implements DialogInterface.OnClickListener {

	private final TerminalManageBTActivity activity;

	CardTailCancelListener(TerminalManageBTActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.cardHandler.obtainMessage(15).sendToTarget();
		dialog.dismiss();
	}

}
