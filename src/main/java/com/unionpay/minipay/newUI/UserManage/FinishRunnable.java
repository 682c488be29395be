/*
 * Runs two steps on UserManageActivity in order: clear the session, then finish the activity.
 */
package com.unionpay.minipay.newUI.UserManage;

class FinishRunnable implements Runnable
{
    final UserManageActivity activity;

    FinishRunnable(UserManageActivity userManageActivity)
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
