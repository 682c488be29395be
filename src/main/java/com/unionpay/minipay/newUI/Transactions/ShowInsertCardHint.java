/*
 * Posted to the UI thread by CardReadTask when no card number was parsed; shows a long toast
 * asking for a bank card in the sleeve.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.widget.Toast;
import com.unionpay.minipay.newUI.ToastUtil;

class ShowInsertCardHint implements Runnable {
    final CardReadTask task;

    ShowInsertCardHint(CardReadTask task) {
        this.task = task;
    }

    public void run() {
        ToastUtil.showToast(this.task.activity, "请在卡套中放入银行卡", Toast.LENGTH_LONG);
    }
}
