/*
 * Moves from the reset password message screen to UserManageResetPasswordCardlistActivity, passing
 * the mobile input's text as the "user_name" extra. It then finishes the current screen, so going
 * back does not return to it.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.content.Intent;

class OpenCardListActivityRunnable implements Runnable
{
    final UserManageResetPasswordMessageActivity activity;

    OpenCardListActivityRunnable(UserManageResetPasswordMessageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        Intent intent = new Intent(activity, UserManageResetPasswordCardlistActivity.class);
        intent.putExtra("user_name", activity.mobileInput.getText().toString());
        activity.startActivity(intent);
        activity.finish();
    }
}
