/*
 * Opens UserManageResetPasswordCommitActivity from the message screen, carrying the mobile input's
 * text as the "user_name" extra. It then finishes the message screen so the user cannot return to
 * it.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.content.Intent;

class OpenCommitActivityRunnable implements Runnable
{
    final UserManageResetPasswordMessageActivity activity;

    OpenCommitActivityRunnable(UserManageResetPasswordMessageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        Intent intent = new Intent(activity, UserManageResetPasswordCommitActivity.class);
        intent.putExtra("user_name", activity.mobileInput.getText().toString());
        activity.startActivity(intent);
        activity.finish();
    }
}
