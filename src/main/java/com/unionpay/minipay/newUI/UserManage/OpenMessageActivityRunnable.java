/*
 * Leaves the image screen for UserManageResetPasswordMessageActivity and finishes the image
 * screen. The user name input's text travels under the "mobile" key here, while the later reset
 * steps pass it on under "user_name".
 */
package com.unionpay.minipay.newUI.UserManage;

import android.content.Intent;

class OpenMessageActivityRunnable implements Runnable
{
    final UserManageResetPasswordImageActivity activity;

    OpenMessageActivityRunnable(UserManageResetPasswordImageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        String mobile = activity.userNameInput.getText().toString();
        Intent intent = new Intent(activity, UserManageResetPasswordMessageActivity.class);
        intent.putExtra("mobile", mobile);
        activity.startActivity(intent);
        activity.finish();
    }
}
