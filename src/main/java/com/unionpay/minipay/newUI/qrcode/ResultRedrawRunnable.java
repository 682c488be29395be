/*
 * Task that only calls the activity's showError, so that call can be run as a Runnable.
 */
package com.unionpay.minipay.newUI.qrcode;

class ResultRedrawRunnable implements Runnable {
	final ShowResultActivity activity;
	ResultRedrawRunnable(ShowResultActivity activity) {
		this.activity = activity;
	}
    public void run() {
        activity.showError();
    }
}
