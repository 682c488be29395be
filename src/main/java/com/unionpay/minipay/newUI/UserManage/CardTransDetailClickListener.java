/*
 * Handles clicks on the transaction detail screen: only the header back button reacts, by
 * finishing UserManageCardTransDetailActivity, and every other view id falls through to the empty
 * default.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.view.View;

import com.unionpay.minipay.app.R;

class CardTransDetailClickListener implements View.OnClickListener
{
    final UserManageCardTransDetailActivity activity;

    CardTransDetailClickListener(UserManageCardTransDetailActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.btn_activity_header_back:
            activity.finish();
            break;

        default:
            break;
        }
    }

}
