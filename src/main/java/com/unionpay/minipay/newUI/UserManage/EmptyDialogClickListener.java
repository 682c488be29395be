/*
 * Dialog button handler for UserManageActivity whose onClick does nothing; the activity reference
 * is stored but never read here.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener
{
    final UserManageActivity activity;

    EmptyDialogClickListener(UserManageActivity userManageActivity)
    {
        activity = userManageActivity;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1)
    {
        //Do-Nothing
    }

}
