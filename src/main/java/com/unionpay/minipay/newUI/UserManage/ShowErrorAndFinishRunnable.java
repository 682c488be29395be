/*
 * Shows quitResult's display string as a short toast, then clears the session and finishes
 * UserManageActivity, the same closing steps as FinishRunnable.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.widget.Toast;
import com.unionpay.minipay.newUI.ToastUtil;

class ShowErrorAndFinishRunnable implements Runnable
{
    final UserManageActivity activity;

    ShowErrorAndFinishRunnable(UserManageActivity userManageActivity)
    {
        activity = userManageActivity;
    }

    @Override
    public void run()
    {
        ToastUtil.showToast(activity, activity.quitResult.getDisplayString(), Toast.LENGTH_SHORT);
        activity.clearSession();
        activity.finish();
    }
}
