/*
 * Handles clicks on the terminal card list screen: only the header back button reacts, by
 * finishing UserManageTermCardListActivity, and other view ids do nothing.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.view.View;

import com.unionpay.minipay.app.R;

class TermCardListClickListener implements View.OnClickListener
{
    final UserManageTermCardListActivity activity;

    TermCardListClickListener(UserManageTermCardListActivity activity)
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
