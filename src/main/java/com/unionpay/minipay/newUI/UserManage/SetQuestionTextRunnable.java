package com.unionpay.minipay.newUI.UserManage;

class SetQuestionTextRunnable implements Runnable
{
    final UserManageResetPasswordQuestionActivity activity;

    SetQuestionTextRunnable(UserManageResetPasswordQuestionActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        // Copies activity.questionTx into questionText, so questionTx must be set first.
        activity.questionText.setText(activity.questionTx);
    }
}
