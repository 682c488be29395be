package com.unionpay.minipay.newUI.UserManage;

import com.unionpay.minipay.newUI.ToastUtil;

class ShowDisplayStringTask implements Runnable {
    final UserManageLoginActivity activity;

    ShowDisplayStringTask(UserManageLoginActivity a) {
        this.activity = a;
    }

    public void run() {
        ToastUtil.showToast(this.activity, this.activity.checkCodeResponse.getDisplayString(), 0);
    }
}
