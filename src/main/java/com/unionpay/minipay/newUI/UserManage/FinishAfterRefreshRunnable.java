/*
 * Clears the session on UserManageActivity and then finishes it, so the session is gone before the
 * screen closes.
 */
package com.unionpay.minipay.newUI.UserManage;

class FinishAfterRefreshRunnable implements Runnable
{
    final UserManageActivity activity;

    FinishAfterRefreshRunnable(UserManageActivity userManageActivity)
    {
        activity = userManageActivity;
    }

    @Override
    public void run()
    {
        activity.clearSession();
        activity.finish();
    }
}
