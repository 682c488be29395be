/*
 * Runnable that toasts loginResult's display string, saves the user info and then finishes the
 * activity. loginResult must be set before it runs.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.widget.Toast;
import com.unionpay.minipay.newUI.ToastUtil;

class ShowLoginResultTask implements Runnable {
    final UserManageLoginActivity activity;

    ShowLoginResultTask(UserManageLoginActivity activity) {
        this.activity = activity;
    }

    public void run() {
        ToastUtil.showToast(this.activity, this.activity.loginResult.getDisplayString(), Toast.LENGTH_SHORT);
        this.activity.saveUserInfo();
        this.activity.finish();
    }
}
