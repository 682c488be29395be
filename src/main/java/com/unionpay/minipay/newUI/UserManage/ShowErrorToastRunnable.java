/*
 * Shows checkResponse's display string as a short toast on the reset password message screen.
 * checkResponse must be set before this is posted.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.widget.Toast;
import com.unionpay.minipay.newUI.ToastUtil;

class ShowErrorToastRunnable implements Runnable
{
    final UserManageResetPasswordMessageActivity activity;

    ShowErrorToastRunnable(UserManageResetPasswordMessageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        ToastUtil.showToast(activity, activity.checkResponse.getDisplayString(), Toast.LENGTH_SHORT);
    }
}
