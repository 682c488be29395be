/*
 * Does the background half of the logout confirmed through ConfirmDialogClickListener: it calls
 * logout on that listener's activity and hides the progress indicator only after logout returns.
 */
package com.unionpay.minipay.newUI.UserManage;

class DialogWorkerRunnable implements Runnable
{
    final ConfirmDialogClickListener dialogListener;

    DialogWorkerRunnable(ConfirmDialogClickListener dialogListener)
    {
        this.dialogListener = dialogListener;
    }

    @Override
    public void run()
    {
        dialogListener.activity.logout();
        dialogListener.activity.pageStateManager.hideProgress();
    }
}
