/*
 * Runnable that puts the activity's checkCodeBitmap into checkCodeImage, reading the field when
 * run rather than when built.
 */
package com.unionpay.minipay.newUI.UserManage;

class SetBitmapTask implements Runnable {
    final UserManageLoginActivity activity;

    SetBitmapTask(UserManageLoginActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.checkCodeImage.setImageBitmap(this.activity.checkCodeBitmap);
    }
}
