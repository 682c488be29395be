package com.unionpay.minipay.newUI.UserManage;

import android.widget.Toast;
import com.unionpay.minipay.newUI.ToastUtil;

class UnbindResultRunnable implements Runnable
{
    final UserManageUserTerminalManageActivity activity;

    UnbindResultRunnable(UserManageUserTerminalManageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        // The toast is shown first, whatever the status code.
        ToastUtil.showToast(activity, activity.unbindResult.getMsg(), Toast.LENGTH_LONG);
        // Only status code 000000 clears termId and closes the screen. Other codes leave it
        // open.
        if (activity.unbindResult.getStatusCode().equals("000000"))
        {
            activity.termId = null;
            activity.finish();
        }
    }
}
