/*
 * Shows requestResponse's display string as a short toast on the reset password message screen.
 * requestResponse must be assigned before this is posted.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.widget.Toast;
import com.unionpay.minipay.newUI.ToastUtil;

class ShowMessageDialogRunnable implements Runnable
{
    final UserManageResetPasswordMessageActivity activity;

    ShowMessageDialogRunnable(UserManageResetPasswordMessageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        ToastUtil.showToast(activity, activity.requestResponse.getDisplayString(), Toast.LENGTH_SHORT);
    }
}
