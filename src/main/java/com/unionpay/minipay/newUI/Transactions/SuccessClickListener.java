/*
 * Click listener for the success screen: both the header back button and the enter button finish
 * the activity, and clicks from other view ids are ignored.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.view.View;

import com.unionpay.minipay.app.R;

class SuccessClickListener implements View.OnClickListener {
	final TransSuccessActivity activity;
	SuccessClickListener(TransSuccessActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_activity_header_back:
			activity.finish();
			break;
		case R.id.tv_trans_success_activity_enter:
			activity.finish();
			break;
		}
	}
}
