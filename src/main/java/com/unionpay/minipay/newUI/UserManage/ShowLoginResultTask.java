package com.unionpay.minipay.newUI.UserManage;

import com.unionpay.minipay.newUI.ToastUtil;

class ShowLoginResultTask implements Runnable {
    final UserManageLoginActivity activity;

    ShowLoginResultTask(UserManageLoginActivity a) {
        this.activity = a;
    }

    public void run() {
        ToastUtil.showToast(this.activity, this.activity.loginResult.getDisplayString(), 0);
        this.activity.saveUserInfo();
        this.activity.finish();
    }
}
