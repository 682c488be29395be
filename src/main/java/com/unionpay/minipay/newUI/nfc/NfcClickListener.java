/*
 * Routes clicks on the NFC screen's header and menu views. Back closes the activity. Each
 * icon-and-label pair starts its transaction screen through the activity's shared intent field,
 * tagged with a trans_type extra. Purchase instead shows the activity's progress helper and runs
 * the key fetch on a new thread.
 */
package com.unionpay.minipay.newUI.nfc;

import android.content.Intent;
import android.view.View;

import com.unionpay.minipay.app.R;
import com.unionpay.minipay.newUI.Transactions.TransactionBalanceActivity;
import com.unionpay.minipay.newUI.Transactions.TransactionECActivity;
import com.unionpay.minipay.newUI.Transactions.TransactionTransferActivity;

class NfcClickListener implements View.OnClickListener {
	final NfcTransactionActivity activity;
	
	NfcClickListener(NfcTransactionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_activity_header_back:
			activity.finish();
			break;
		case R.id.iv_nfc_transaction_activity_balance:
		case R.id.tv_nfc_transaction_activity_balance:
			// Icon and label ids share a case, so tapping either opens the same screen; the intent
			// is stored on the activity and replaces any earlier one.
			activity.intent = new Intent(activity, TransactionBalanceActivity.class);
			activity.intent.putExtra("trans_type", 6);
			activity.startActivity(activity.intent);
			break;
		case R.id.iv_nfc_transaction_activity_load:
		case R.id.tv_nfc_transaction_activity_load:
			activity.intent = new Intent(activity, TransactionECActivity.class);
			activity.intent.putExtra("trans_type", 7);
			activity.startActivity(activity.intent);
			break;
		case R.id.iv_nfc_transaction_activity_transfer:
		case R.id.tv_nfc_transaction_activity_transfer:
			activity.intent = new Intent(activity, TransactionTransferActivity.class);
			activity.intent.putExtra("trans_type", 8);
			activity.startActivity(activity.intent);
			break;
		case R.id.iv_nfc_transaction_activity_purchase:
		case R.id.tv_nfc_transaction_activity_purchase:
			activity.nfcSession.show();
			// The key request runs off the UI thread, and PurchaseRunnable dismisses the progress
			// helper once the request returns.
			new Thread(new PurchaseRunnable(this)).start();
			break;
		}
	}
}
