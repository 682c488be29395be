package com.unionpay.minipay.newUI.UserManage;

import android.widget.Toast;
import com.unionpay.minipay.newUI.ToastUtil;

class ShowCardListMessageRunnable implements Runnable
{
    final UserManageTermCardListActivity activity;

    ShowCardListMessageRunnable(UserManageTermCardListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        // Shows the message of response, which must be set before this runs.
        ToastUtil.showToast(activity, activity.response.getMsg(), Toast.LENGTH_LONG);
    }

}
