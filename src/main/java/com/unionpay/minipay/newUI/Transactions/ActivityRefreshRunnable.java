/*
 * Runnable that, when run, asks the owning transfer activity to save the transfer card through
 * saveTransferCard.
 */
package com.unionpay.minipay.newUI.Transactions;

class ActivityRefreshRunnable implements Runnable {

	final TransactionTransferActivity activity;

	ActivityRefreshRunnable(TransactionTransferActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.saveTransferCard();

	}

}
