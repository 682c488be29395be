/*
 * Task that calls the activity's showBillInfo and then showDiscounts, one after the other.
 */
package com.unionpay.minipay.newUI.qrcode;

class ResultReloadRunnable implements Runnable {
	final ShowResultActivity activity;
	ResultReloadRunnable(ShowResultActivity activity) {
		this.activity = activity;
	}
    public void run() {
        activity.showBillInfo();
        activity.showDiscounts();
    }
}
