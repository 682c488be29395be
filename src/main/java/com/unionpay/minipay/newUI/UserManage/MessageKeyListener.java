/*
 * Key listener for the reset password message screen that hides the soft keyboard when key code 66
 * arrives and consumes that key.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class MessageKeyListener implements View.OnKeyListener
{
    final UserManageResetPasswordMessageActivity activity;

    MessageKeyListener(UserManageResetPasswordMessageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        if (keyCode == 66)
        {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService("input_method");
            if (imm.isActive())
            {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
            // Returns true for key code 66 even when the input method was not active, so that key
            // is consumed either way; every other key returns false and passes on.
            return true;
        }
        return false;
    }
}
