/*
 * Dialog button listener that ends the session's current interaction through the handler's
 * activity; ResultHandler attaches it to the code 5 dialog.
 */
package com.unionpay.minipay.newUI.nfc;

import android.content.DialogInterface;

class ReaderStopListener
implements DialogInterface.OnClickListener
{
	private final ResultHandler handler;

	ReaderStopListener(ResultHandler handler) {
		this.handler = handler;
	}

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
	  handler.activity.nfcReader.finishInteraction();
  }
}
