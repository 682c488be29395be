/*
 * Runnable that disables the user-name field, fills it with the activity's userName, clears its
 * focus and then moves focus to the password field.
 */
package com.unionpay.minipay.newUI.UserManage;

class ResetInputTask implements Runnable {
    final UserManageLoginActivity activity;

    ResetInputTask(UserManageLoginActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.userNameInput.setEnabled(false);
        this.activity.userNameInput.setText(this.activity.userName);
        this.activity.userNameInput.clearFocus();
        this.activity.passwordInput.requestFocus();
    }
}
