/*
 * Dialog button handler that only dismisses the dialog; the stored terminal management activity is
 * kept but never read by onClick.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener
{
    final UserManageUserTerminalManageActivity activity;

    DismissDialogListener(UserManageUserTerminalManageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
