/*
 * Runs the request named by the activity's requestType: "requestMsg" calls requestMessage and
 * "checkMsg" calls checkMessage. These are the values MessageActivityClickListener sets.
 */
package com.unionpay.minipay.newUI.UserManage;

class MessageDispatchRunnable implements Runnable
{
    final UserManageResetPasswordMessageActivity activity;

    MessageDispatchRunnable(UserManageResetPasswordMessageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        if (activity.requestType.equals("requestMsg"))
        {
            activity.requestMessage();
        }
        else if (activity.requestType.equals("checkMsg"))
        {
            activity.checkMessage();
        }
        // Hidden after either call, and also when requestType matches neither value.
        activity.sessionManager.hideProgress();
    }
}
