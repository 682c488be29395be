/*
 * Key listener that consumes the Enter key. On Enter it hides the soft keyboard if the input
 * method is active; other keys pass through.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class EnterKeyListener implements View.OnKeyListener {
    final UserManageLoginActivity activity;

    EnterKeyListener(UserManageLoginActivity activity) {
        this.activity = activity;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // 66 is KeyEvent.KEYCODE_ENTER. Returning true for both down and up events keeps Enter
        // from the view's own key handling.
        if (keyCode == 66) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService("input_method");
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
            return true;
        }
        return false;
    }
}
