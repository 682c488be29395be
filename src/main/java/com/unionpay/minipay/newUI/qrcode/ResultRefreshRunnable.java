/*
 * Task that calls fetchUpointOrder, then sendOrderNotify, then hides the session progress
 * indicator, in that order.
 */
package com.unionpay.minipay.newUI.qrcode;

class ResultRefreshRunnable implements Runnable {
	final ShowResultActivity activity;
	ResultRefreshRunnable(ShowResultActivity activity) {
		this.activity = activity;
	}
    public void run() {
        activity.fetchUpointOrder();
        activity.sendOrderNotify();
        activity.sessionHandler.hideProgress();
    }
}
