/*
 * Refreshes the terminal on the management screen, then hides the progress indicator once
 * refreshTerminal returns.
 */
package com.unionpay.minipay.newUI.UserManage;

class TerminalRefreshRunnable implements Runnable
{
    final UserManageUserTerminalManageActivity activity;

    TerminalRefreshRunnable(UserManageUserTerminalManageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.refreshTerminal();
        activity.progressHelper.hideProgress();
    }
}
