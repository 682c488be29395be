/*
 * Task started on its own thread after a card payment succeeds; it calls the activity's
 * sendDoneNotify through the handler.
 */
package com.unionpay.minipay.newUI.qrcode;

class CardPayRetryRunnable implements Runnable {
	final CardPayResultHandler handler;
	CardPayRetryRunnable(CardPayResultHandler handler) {
		this.handler = handler;
	}
    public void run() {
    	this.handler.activity.sendDoneNotify();
    }
}
