/*
 * Click listener for the EC screen that dispatches on the view id. The header back button finishes
 * the activity, the balance view clears the balance, the load view starts a top-up, and other ids
 * are ignored.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.view.View;

import com.unionpay.minipay.app.R;

class ECActivityClickListener implements View.OnClickListener {
	final TransactionECActivity activity;

	ECActivityClickListener(TransactionECActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_activity_header_back:
			activity.finish();
			break;
		case R.id.tv_transaction_ec_activity_balance:
			activity.clearBalance();
			break;
		case R.id.tv_transaction_ec_activity_load:
			activity.startTopUp();
			break;
		default:
			break;
		}
	}
}
