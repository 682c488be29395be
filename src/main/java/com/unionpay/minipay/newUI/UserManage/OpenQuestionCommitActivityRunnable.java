/*
 * Opens UserManageResetPasswordCommitActivity from the question screen and finishes the question
 * screen. It passes the activity's stored userName field, not an input view's text, as the
 * "user_name" extra.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.content.Intent;

class OpenQuestionCommitActivityRunnable implements Runnable
{
    final UserManageResetPasswordQuestionActivity activity;

    OpenQuestionCommitActivityRunnable(UserManageResetPasswordQuestionActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        Intent intent = new Intent(activity, UserManageResetPasswordCommitActivity.class);
        intent.putExtra("user_name", activity.userName);
        activity.startActivity(intent);
        activity.finish();
    }
}
