/*
 * Runs requestQuestion when the activity's requestType is "requestQuestion" and checkQuestion when
 * it is "checkQuestion", then hides the progress indicator.
 */
package com.unionpay.minipay.newUI.UserManage;

class QuestionDispatchRunnable implements Runnable
{
    final UserManageResetPasswordQuestionActivity activity;

    QuestionDispatchRunnable(UserManageResetPasswordQuestionActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        if (activity.requestType.equals("requestQuestion"))
        {
            activity.requestQuestion();
        }
        else if (activity.requestType.equals("checkQuestion"))
        {
            activity.checkQuestion();
        }
        // Hidden unconditionally, including when requestType matches neither value.
        activity.sessionManager.hideProgress();
    }
}
