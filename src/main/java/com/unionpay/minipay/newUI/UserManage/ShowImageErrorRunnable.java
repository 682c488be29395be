/*
 * Shows checkResponse's display string as a short toast on the reset password image screen.
 * checkResponse must be assigned before this runs.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.widget.Toast;
import com.unionpay.minipay.newUI.ToastUtil;

class ShowImageErrorRunnable implements Runnable
{
    final UserManageResetPasswordImageActivity activity;

    ShowImageErrorRunnable(UserManageResetPasswordImageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        ToastUtil.showToast(activity, activity.checkResponse.getDisplayString(), Toast.LENGTH_SHORT);
    }
}
