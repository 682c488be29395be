/*
 * Opens UserManageResetPasswordChoiceActivity from the message screen, with the mobile input's
 * current text under the "user_name" extra. It then finishes the message screen so it leaves the
 * back stack.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.content.Intent;

class OpenChoiceActivityRunnable implements Runnable
{
    final UserManageResetPasswordMessageActivity activity;

    OpenChoiceActivityRunnable(UserManageResetPasswordMessageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        Intent intent = new Intent(activity, UserManageResetPasswordChoiceActivity.class);
        intent.putExtra("user_name", activity.mobileInput.getText().toString());
        activity.startActivity(intent);
        activity.finish();
    }
}
