/*
 * Shows termsResult's message as a long toast on the terminal home screen.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.widget.Toast;
import com.unionpay.minipay.newUI.ToastUtil;

class TerminalHomeMessageRunnable implements Runnable
{
    final UserManageUserTerminalManageHomeActivity activity;

    TerminalHomeMessageRunnable(UserManageUserTerminalManageHomeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        // The string concatenation turns the message into a String, so a null message is shown as
        // the text null.
        ToastUtil.showToast(activity, "" + activity.termsResult.getMsg(), Toast.LENGTH_LONG);
    }

}
