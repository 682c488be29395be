/*
 * Runnable that sets a fixed Chinese-language hint on the login activity's user-name input field.
 */
package com.unionpay.minipay.newUI.UserManage;

class SetHintTask implements Runnable {
    final UserManageLoginActivity activity;

    SetHintTask(UserManageLoginActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.userNameInput.setHint("可使用银联在线支付用户登录");
    }
}
