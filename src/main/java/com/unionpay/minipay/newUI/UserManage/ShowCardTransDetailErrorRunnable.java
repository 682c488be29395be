/*
 * Shows the message from the activity's transDetailResult as a long toast. transDetailResult must
 * already hold a response when this runs.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.widget.Toast;
import com.unionpay.minipay.newUI.ToastUtil;

class ShowCardTransDetailErrorRunnable implements Runnable
{
    final UserManageCardTransDetailActivity activity;

    ShowCardTransDetailErrorRunnable(UserManageCardTransDetailActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        ToastUtil.showToast(activity, activity.transDetailResult.getMsg(), Toast.LENGTH_LONG);
    }

}
