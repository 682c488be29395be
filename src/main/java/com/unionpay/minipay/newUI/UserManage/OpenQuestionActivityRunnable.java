/*
 * Opens UserManageResetPasswordQuestionActivity from the message screen, with the mobile input's
 * text under the "user_name" extra. It then finishes the message screen so it is not left behind.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.content.Intent;

class OpenQuestionActivityRunnable implements Runnable
{
    final UserManageResetPasswordMessageActivity activity;

    OpenQuestionActivityRunnable(UserManageResetPasswordMessageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        Intent intent = new Intent(activity, UserManageResetPasswordQuestionActivity.class);
        intent.putExtra("user_name", activity.mobileInput.getText().toString());
        activity.startActivity(intent);
        activity.finish();
    }
}
