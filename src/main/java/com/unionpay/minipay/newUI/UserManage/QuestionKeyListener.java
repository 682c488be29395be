/*
 * Key listener for the reset password question screen that hides the soft keyboard when key code
 * 66 arrives and consumes that key.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class QuestionKeyListener implements View.OnKeyListener
{
    final UserManageResetPasswordQuestionActivity activity;

    QuestionKeyListener(UserManageResetPasswordQuestionActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event)
    {
        if (keyCode == 66)
        {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService("input_method");
            if (imm.isActive())
            {
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
            // Returns true for key code 66 whether or not the input method was active, so that key
            // never reaches other handlers; every other key returns false and is passed on.
            return true;
        }
        return false;
    }
}
