/*
 * Reloads the terminal home data, then hides the progress indicator after loadData has returned.
 */
package com.unionpay.minipay.newUI.UserManage;

class TerminalHomeRefreshRunnable implements Runnable
{
    final UserManageUserTerminalManageHomeActivity activity;

    TerminalHomeRefreshRunnable(UserManageUserTerminalManageHomeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.loadData();
        activity.progressHelper.hideProgress();
    }
}
