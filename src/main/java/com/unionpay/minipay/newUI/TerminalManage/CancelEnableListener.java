/*
 * Clears the activity's Bluetooth flag when the user declines enabling Bluetooth, so the Bluetooth
 * row does not open the scanning page.
 */
package com.unionpay.minipay.newUI.TerminalManage;

import android.content.DialogInterface;

class CancelEnableListener implements DialogInterface.OnClickListener {

	private final TerminalManageActivity activity;

	CancelEnableListener(TerminalManageActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.bluetoothEnabled = false;
	}
	
}
