/*
 * Shows inqueryResponse's display string as a short toast on the reset password message screen.
 * inqueryResponse must already be assigned when this runs.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.widget.Toast;
import com.unionpay.minipay.newUI.ToastUtil;

class ShowFieldErrorRunnable implements Runnable
{
    final UserManageResetPasswordMessageActivity activity;

    ShowFieldErrorRunnable(UserManageResetPasswordMessageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        ToastUtil.showToast(activity, activity.inqueryResponse.getDisplayString(), Toast.LENGTH_SHORT);
    }
}
