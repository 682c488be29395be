/*
 * Click listener for the transfer-info screen; only the header back button is handled, which
 * finishes the activity, and clicks on any other view are ignored.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.view.View;

import com.unionpay.minipay.app.R;

class TransferInfoClickListener implements View.OnClickListener {
	
	final TransactionTransferInfoActivity activity;
	
	TransferInfoClickListener(TransactionTransferInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {

		case R.id.btn_activity_header_back:
			
			this.activity.finish();
			break;
		}
	}

}
