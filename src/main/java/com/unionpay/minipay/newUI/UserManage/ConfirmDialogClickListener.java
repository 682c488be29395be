/*
 * Confirms the logout dialog on UserManageActivity by showing the progress indicator on the
 * calling thread. It then hands the logout to DialogWorkerRunnable on a new thread, which reaches
 * the activity through this listener's field.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.content.DialogInterface;

class ConfirmDialogClickListener implements DialogInterface.OnClickListener
{
    final UserManageActivity activity;

    ConfirmDialogClickListener(UserManageActivity userManageActivity)
    {
        activity = userManageActivity;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1)
    {
        activity.pageStateManager.showProgress();
        Runnable runnable = new DialogWorkerRunnable(this);
        new Thread(runnable).start();
    }

}
