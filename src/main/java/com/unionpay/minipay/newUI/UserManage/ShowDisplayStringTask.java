/*
 * Runnable that shows a short toast with checkCodeResponse's display string. The string is read at
 * run time, so checkCodeResponse must already be set.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.widget.Toast;
import com.unionpay.minipay.newUI.ToastUtil;

class ShowDisplayStringTask implements Runnable {
    final UserManageLoginActivity activity;

    ShowDisplayStringTask(UserManageLoginActivity activity) {
        this.activity = activity;
    }

    public void run() {
        ToastUtil.showToast(this.activity, this.activity.checkCodeResponse.getDisplayString(), Toast.LENGTH_SHORT);
    }
}
