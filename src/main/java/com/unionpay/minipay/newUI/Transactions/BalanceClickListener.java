/*
 * Routes clicks on the balance screen by view id: the query view calls sendBalanceQuery, the
 * balance view calls clearBalance, and the header back button finishes the activity; other ids do
 * nothing.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.view.View;

import com.unionpay.minipay.app.R;

class BalanceClickListener implements View.OnClickListener {
	
	final TransactionBalanceActivity activity;
	
	BalanceClickListener(TransactionBalanceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.tv_transaction_balance_activity_query:
			this.activity.sendBalanceQuery();
			break;

		case R.id.tv_transaction_balance_activity_balance:
			this.activity.clearBalance();
			break;

		case R.id.btn_activity_header_back:
			this.activity.finish();
			break;
		}
	}

}
