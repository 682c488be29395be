/*
 * Task that TimeoutHandler starts on its own thread after a successful transaction; it calls the
 * activity's sendDoneNotify.
 */
package com.unionpay.minipay.newUI.qrcode;

class ResultHandlerRunnable implements Runnable {
	final TimeoutHandler resultHandler;
	
	ResultHandlerRunnable(TimeoutHandler resultHandler) {
		this.resultHandler = resultHandler;
	}
    public void run() {
    	this.resultHandler.activity.sendDoneNotify();
    }
}
