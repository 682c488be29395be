/*
 * Sets the owning ResultHandler's progressEnabled flag to true when its dialog button is pressed,
 * so showProgress can display again.
 */
package com.unionpay.minipay.newUI.nfc;

import android.content.DialogInterface;

class EnableFlagListener implements DialogInterface.OnClickListener {
	private final ResultHandler handler;

	EnableFlagListener(ResultHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		handler.progressEnabled = true;
	}
}
