/*
 * AlertDialog.Builder holding its owning ResultHandler, used for the code 5 dialog whose button
 * ends the reader interaction.
 */
package com.unionpay.minipay.newUI.nfc;

import android.app.AlertDialog;
import android.content.Context;

class PromptDialogBuilder extends AlertDialog.Builder
{
  private final ResultHandler owner;

  PromptDialogBuilder(ResultHandler owner, Context context)
  {
    super(context);
    this.owner = owner;
  }
}
