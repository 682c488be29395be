/*
 * Click listener for the failure screen: a press on the header back button finishes the activity,
 * and clicks from any other view id are ignored.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.view.View;

import com.unionpay.minipay.app.R;

class FailureClickListener implements View.OnClickListener {
	final TransactionFailureActivity activity;
	FailureClickListener(TransactionFailureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_activity_header_back:
			activity.finish();
			break;
		}
	}
}
