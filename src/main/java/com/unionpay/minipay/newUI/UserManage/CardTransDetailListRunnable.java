/*
 * Binds the transaction records in the activity's transDetailResult to its list view through a new
 * CardTransAdapter.
 */
package com.unionpay.minipay.newUI.UserManage;

import com.unionpay.minipay.newUI.user.adapter.CardTransAdapter;
import com.unionpay.minipay.newUI.user.model.DataGetCardTransDetail;

import java.util.ArrayList;

class CardTransDetailListRunnable implements Runnable
{
    final UserManageCardTransDetailActivity activity;

    CardTransDetailListRunnable(UserManageCardTransDetailActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        ArrayList<DataGetCardTransDetail> data = activity.transDetailResult.getData();
        // With a null or empty record list no adapter is set, so whatever the list showed before
        // stays on screen.
        if (data != null && data.size() > 0)
        {
            activity.transList.setAdapter(new CardTransAdapter(activity, data));
        }
    }

}
