/*
 * Routes clicks on the transfer screen by view id: back and cancel finish, accounts opens the
 * saved-card list, enter validates then submits, the NFC card field shows the tap dialog, and the
 * checkbox stores its state in the application.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.content.Intent;
import android.view.View;

import com.unionpay.minipay.app.R;

class TransferClickListener implements View.OnClickListener {
	final TransactionTransferActivity activity;
	TransferClickListener(TransactionTransferActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_activity_header_back:
			activity.finish();
			break;
		case R.id.tv_transaction_transfer_activity_accounts:
			Intent i = new Intent(activity, TransactionTransferInfoActivity.class);
			activity.startActivity(i);
			break;
		case R.id.tv_transaction_transfer_activity_cancel:
			activity.finish();
			break;
		case R.id.tv_transaction_transfer_activity_enter:
			// In amount mode the card reader is reconfigured with 3 on every press, before
			// validation, whatever setting onCreate chose.
			if(activity.amountMode){
				activity.cardReader.configure(activity, activity.nfcHandler, 3);
			}
			if (activity.validateInput()){
				activity.submitTransfer();
			}
			break;
		case R.id.tv_transaction_transfer_activity_input_nfcCardNo:
			activity.nfcDialog.show();
			break;
		case R.id.cb_transaction_transfer_activity_save:
			activity.app.setSaveCardEnabled(activity.saveCheckBox.isChecked());
			break;
		}
	}
}
