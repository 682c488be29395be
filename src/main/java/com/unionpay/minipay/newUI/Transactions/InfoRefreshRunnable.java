/*
 * Deletes the selected transfer card through the activity, then closes the activity's session
 * manager, in that order.
 */
package com.unionpay.minipay.newUI.Transactions;

class InfoRefreshRunnable implements Runnable {
	
	final TransactionTransferInfoActivity activity;
	
	InfoRefreshRunnable(TransactionTransferInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		
		this.activity.deleteTransferCard();

		this.activity.sessionManager.close();
	}

}
