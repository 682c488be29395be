package com.unionpay.minipay.newUI.UserManage;

import com.unionpay.minipay.newUI.ToastUtil;

class ShowCardListMessageRunnable implements Runnable
{
    final UserManageTermCardListActivity activity;

    ShowCardListMessageRunnable(UserManageTermCardListActivity activity2)
    {
        activity = activity2;
    }

    @Override
    public void run()
    {
        // Shows the message of response, which must be set before this runs.
        ToastUtil.showToast(activity, activity.response.getMsg(), 1);
    }

}
