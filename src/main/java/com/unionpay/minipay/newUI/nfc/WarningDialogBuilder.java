/*
 * AlertDialog.Builder bound to a ResultHandler, used for the status 36866 error dialog whose
 * button re-enables progress.
 */
package com.unionpay.minipay.newUI.nfc;

import android.app.AlertDialog;
import android.content.Context;

class WarningDialogBuilder extends AlertDialog.Builder
{
  private final ResultHandler owner;

  WarningDialogBuilder(ResultHandler owner, Context context)
  {
    super(context);
    this.owner = owner;
  }
}
