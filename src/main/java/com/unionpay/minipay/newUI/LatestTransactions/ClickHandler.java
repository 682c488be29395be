/*
 * Routes clicks on the latest-transactions screen to its activity: the header back button finishes
 * it, the four tab layouts select tabs 0 to 3 in order, and the date label opens the month picker.
 * Clicks from views with any other id do nothing.
 */
package com.unionpay.minipay.newUI.LatestTransactions;

import android.view.View;

import com.unionpay.minipay.app.R;

class ClickHandler implements View.OnClickListener {
	final LatestTransactionsActivity activity;

	ClickHandler(LatestTransactionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_activity_header_back:
			activity.finish();
			break;
		case R.id.ll_latest_transactions_activity_tab1:
			activity.selectTab(0);
			break;
		case R.id.ll_latest_transactions_activity_tab2:
			activity.selectTab(1);
			break;
		case R.id.ll_latest_transactions_activity_tab3:
			activity.selectTab(2);
			break;
		case R.id.ll_latest_transactions_activity_tab4:
			activity.selectTab(3);
			break;
		case R.id.tv_latest_transactions_activity_date:
			activity.showDatePicker();
			break;
		}
	}
}
