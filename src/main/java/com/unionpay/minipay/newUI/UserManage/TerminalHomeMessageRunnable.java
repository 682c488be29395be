package com.unionpay.minipay.newUI.UserManage;

import com.unionpay.minipay.newUI.ToastUtil;

class TerminalHomeMessageRunnable implements Runnable
{
    final UserManageUserTerminalManageHomeActivity activity;

    TerminalHomeMessageRunnable(UserManageUserTerminalManageHomeActivity userTerminalManageHomeActivity2)
    {
        activity = userTerminalManageHomeActivity2;
    }

    @Override
    public void run()
    {
        // Concatenating with "" turns a null message into the text "null" instead of passing null.
        ToastUtil.showToast(activity, "" + activity.termsResult.getMsg(), 1);
    }

}
