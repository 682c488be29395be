package com.unionpay.minipay.newUI.UserManage;

import com.unionpay.minipay.newUI.ToastUtil;

class ShowCardTransDetailErrorRunnable implements Runnable
{
    final UserManageCardTransDetailActivity activity;

    ShowCardTransDetailErrorRunnable(UserManageCardTransDetailActivity userManageCardTransDetailActivity2)
    {
        activity = userManageCardTransDetailActivity2;
    }

    @Override
    public void run()
    {
        // Shows the message of transDetailResult, which must be set before this runs.
        ToastUtil.showToast(activity, activity.transDetailResult.getMsg(), 1);
    }

}
