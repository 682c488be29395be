/*
 * Worker-thread body for purchase: fetches the conversation key through the listener's activity,
 * then dismisses its progress helper after the fetch returns.
 */
package com.unionpay.minipay.newUI.nfc;

class PurchaseRunnable implements Runnable {
	private final NfcClickListener listener;
	
	PurchaseRunnable(NfcClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void run() {
		listener.activity.fetchConversationKey();
		listener.activity.nfcSession.dismiss();
	}
}
