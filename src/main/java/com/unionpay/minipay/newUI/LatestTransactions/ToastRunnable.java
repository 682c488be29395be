/*
 * Shows the message of the activity's latest transaction reply as a long toast. It reads
 * latestResponse without a null check.
 */
package com.unionpay.minipay.newUI.LatestTransactions;

import android.widget.Toast;

import com.unionpay.minipay.newUI.ToastUtil;

class ToastRunnable implements Runnable {
	final LatestTransactionsActivity activity;

	ToastRunnable(LatestTransactionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ToastUtil.showToast(activity, activity.latestResponse.getMsg(), Toast.LENGTH_LONG);
	}
}
