/*
 * Handles clicks on UserManageResetPasswordMessageActivity: back and cancel finish it. The
 * get-check-code view and the enter button each show progress, set requestType and call
 * startRequest. The requestType values "requestMsg" and "checkMsg" are the ones
 * MessageDispatchRunnable tests for.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.view.View;

import com.unionpay.minipay.app.R;

class MessageActivityClickListener implements View.OnClickListener
{
    final UserManageResetPasswordMessageActivity activity;

    MessageActivityClickListener(UserManageResetPasswordMessageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.btn_activity_header_back:
        case R.id.tv_user_manage_reset_password_message_activity_cancel:
            activity.finish();
            break;

        case R.id.tv_user_manage_reset_password_message_activity_getCheckCode:
            activity.sessionManager.showProgress();
            activity.requestType = "requestMsg";
            activity.startRequest();
            break;

        case R.id.tv_user_manage_reset_password_message_activity_enter:
        {
            // The keyboard is hidden before validation, and progress is shown only when
            // validateInput passes, so rejected input never leaves the indicator showing.
            activity.hideKeyboard();
            boolean validate = activity.validateInput();
            if (validate)
            {
                activity.sessionManager.showProgress();
                activity.requestType = "checkMsg";
                activity.startRequest();
            }
        }
            break;

        default:
            break;
        }
    }
}
