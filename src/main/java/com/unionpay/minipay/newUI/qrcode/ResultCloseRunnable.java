/*
 * Task that calls the activity's fetchRandomNum and then hides the session progress indicator, in
 * that order.
 */
package com.unionpay.minipay.newUI.qrcode;

class ResultCloseRunnable implements Runnable {
	final ShowResultActivity activity;
	ResultCloseRunnable(ShowResultActivity activity) {
		this.activity = activity;
	}
    public void run() {
        activity.fetchRandomNum();
        activity.sessionHandler.hideProgress();
    }
}
