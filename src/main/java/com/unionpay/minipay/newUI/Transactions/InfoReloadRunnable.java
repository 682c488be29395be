/*
 * Queries the saved transfer cards through the activity, then closes the session manager once that
 * call returns.
 */
package com.unionpay.minipay.newUI.Transactions;

class InfoReloadRunnable implements Runnable {
	
	final TransactionTransferInfoActivity activity;
	
	InfoReloadRunnable(TransactionTransferInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.queryTransferCards();

		this.activity.sessionManager.close();
	}

}
