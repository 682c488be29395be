/*
 * Runnable that copies the activity's bankName into its issuerText view; as it sets view text, run
 * it on the UI thread.
 */
package com.unionpay.minipay.newUI.Transactions;

class ECTitleUpdater implements Runnable {
	final TransactionECActivity activity;
	ECTitleUpdater(TransactionECActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.issuerText.setText(activity.bankName);
	}
}
