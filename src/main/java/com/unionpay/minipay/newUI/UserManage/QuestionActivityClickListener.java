/*
 * Handles clicks on UserManageResetPasswordQuestionActivity: back and cancel both finish it, and
 * the enter button submits a check request.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.view.View;

import com.unionpay.minipay.app.R;

class QuestionActivityClickListener implements View.OnClickListener
{
    final UserManageResetPasswordQuestionActivity activity;

    QuestionActivityClickListener(UserManageResetPasswordQuestionActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.btn_activity_header_back:
        case R.id.tv_user_manage_reset_password_question_activity_cancel:
            activity.finish();
            break;

        case R.id.tv_user_manage_reset_password_question_activity_enter:
        {
            // The keyboard is hidden first. Only when validateInput passes does it show progress,
            // set requestType to "checkQuestion" (the value QuestionDispatchRunnable routes to
            // checkQuestion) and call startRequest; failed input starts nothing.
            activity.hideKeyboard();
            boolean result = activity.validateInput();
            if (result)
            {
                activity.sessionManager.showProgress();
                activity.requestType = "checkQuestion";
                activity.startRequest();
            }
        }
            break;

        default:
            break;
        }
    }
}
