package com.unionpay.minipay.newUI.UserManage;

import com.unionpay.minipay.newUI.ToastUtil;

class ClearStatusTask implements Runnable {
    final UserManageLoginActivity activity;

    ClearStatusTask(UserManageLoginActivity a) {
        this.activity = a;
    }

    public void run() {
        ToastUtil.showToast(this.activity, "", 0);
    }
}
