/*
 * Runnable that starts the activity's queryUserInfo call and then dismisses its sessionManager, in
 * that order.
 */
package com.unionpay.minipay.newUI.UserManage;

class ResumeProgressTask implements Runnable {
    final UserManageLoginActivity activity;

    ResumeProgressTask(UserManageLoginActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.queryUserInfo();
        this.activity.sessionManager.dismiss();
    }
}
