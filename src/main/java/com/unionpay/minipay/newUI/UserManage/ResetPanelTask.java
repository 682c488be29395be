/*
 * Runnable that makes the login activity call submitCheckImage and then dismisses its
 * sessionManager, in that order.
 */
package com.unionpay.minipay.newUI.UserManage;

class ResetPanelTask implements Runnable {
    final UserManageLoginActivity activity;

    ResetPanelTask(UserManageLoginActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.submitCheckImage();
        this.activity.sessionManager.dismiss();
    }
}
