package com.unionpay.minipay.newUI.UserManage;

import com.unionpay.minipay.newUI.ToastUtil;

class ClearNoticeTask implements Runnable {
    final UserManageLoginActivity activity;

    ClearNoticeTask(UserManageLoginActivity a) {
        this.activity = a;
    }

    public void run() {
        ToastUtil.showToast(this.activity, "", 0);
    }
}
