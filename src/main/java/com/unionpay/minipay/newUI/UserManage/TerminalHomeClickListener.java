/*
 * Handles clicks on the terminal management home screen: only the header back button reacts, by
 * finishing the activity, and every other view id falls through to the empty default.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.view.View;

import com.unionpay.minipay.app.R;

class TerminalHomeClickListener implements View.OnClickListener
{
    final UserManageUserTerminalManageHomeActivity activity;

    TerminalHomeClickListener(UserManageUserTerminalManageHomeActivity activity)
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
