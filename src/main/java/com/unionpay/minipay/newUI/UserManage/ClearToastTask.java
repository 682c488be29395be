package com.unionpay.minipay.newUI.UserManage;

import com.unionpay.minipay.newUI.ToastUtil;

class ClearToastTask implements Runnable {
    final UserManageLoginActivity activity;

    ClearToastTask(UserManageLoginActivity a) {
        this.activity = a;
    }

    public void run() {
        ToastUtil.showToast(this.activity, "", 0);
    }
}
