/*
 * Dialog button handler for the terminal management screen that closes the dialog first and then
 * asks the activity to unbind the terminal.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.content.DialogInterface;

class DismissAndRefreshListener implements DialogInterface.OnClickListener
{
    final UserManageUserTerminalManageActivity activity;

    DismissAndRefreshListener(UserManageUserTerminalManageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        activity.unbindTerminal();
    }

}
