/*
 * Runnable that makes the login activity call requestCheckImage and then dismisses its
 * sessionManager, in that order.
 */
package com.unionpay.minipay.newUI.UserManage;

class DismissProgressTask implements Runnable {
    final UserManageLoginActivity activity;

    DismissProgressTask(UserManageLoginActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.requestCheckImage();
        this.activity.sessionManager.dismiss();
    }
}
