/*
 * Runnable that disables the user-name field and shows a long toast with a fixed Chinese message,
 * calling Toast directly rather than ToastUtil.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.widget.Toast;


class ShowUserNotFoundTask implements Runnable {
    final UserManageLoginActivity activity;

    ShowUserNotFoundTask(UserManageLoginActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.userNameInput.setEnabled(false);
        Toast.makeText(this.activity, "未获取到注册用户信息", Toast.LENGTH_LONG).show();
    }
}
