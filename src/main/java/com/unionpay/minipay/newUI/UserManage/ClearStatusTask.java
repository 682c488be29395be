/*
 * Runnable that, when run, shows a short toast with empty text through ToastUtil, using the login
 * activity as its context.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.widget.Toast;
import com.unionpay.minipay.newUI.ToastUtil;

class ClearStatusTask implements Runnable {
    final UserManageLoginActivity activity;

    ClearStatusTask(UserManageLoginActivity activity) {
        this.activity = activity;
    }

    public void run() {
        ToastUtil.showToast(this.activity, "", Toast.LENGTH_SHORT);
    }
}
