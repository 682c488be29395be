/*
 * Dialog button handler that only closes the dialog it was clicked in and leaves the activity and
 * its state untouched.
 */
package com.unionpay.minipay.newUI.OtherApp;

import android.content.DialogInterface;

class DismissDialogListener
  implements DialogInterface.OnClickListener
{
  final YueTongCardActivity activity;

  DismissDialogListener(YueTongCardActivity paramYueTongCardActivity)
  {
    this.activity = paramYueTongCardActivity;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
  }
}
