/*
 * AlertDialog.Builder that also records its owning ResultHandler; it builds the notice shown for
 * detailed code 6.
 */
package com.unionpay.minipay.newUI.nfc;

import android.app.AlertDialog;
import android.content.Context;

class NoticeDialogBuilder extends AlertDialog.Builder
{	
	private final ResultHandler owner;
	
    NoticeDialogBuilder(ResultHandler owner, Context context)
    {
      super(context);
      this.owner = owner;
    }
}
