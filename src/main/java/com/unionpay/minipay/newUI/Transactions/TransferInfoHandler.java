/*
 * Handles messages with what 1 and 3 for the transfer-info activity. what 1 forwards the chosen
 * DataQueryTransferCardInfo as message 12345 to the app's transfer handler and finishes the
 * activity. what 3 stores arg2 as position and obj as seqId, logs both, and calls reloadCards.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.os.Handler;
import android.os.Message;

import com.unionpay.minipay.newUI.AppLogger;
import com.unionpay.minipay.newUI.user.model.DataQueryTransferCardInfo;

class TransferInfoHandler extends Handler {
	
	final TransactionTransferInfoActivity activity;
	
	TransferInfoHandler(TransactionTransferInfoActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		
		switch (msg.what) {

		case 1:
			DataQueryTransferCardInfo transferCardInfo = (DataQueryTransferCardInfo) msg.obj;
			this.activity.app.getTransferHandler().obtainMessage(12345, transferCardInfo).sendToTarget();
			this.activity.finish();
			break;

			case 3:
			this.activity.position = msg.arg2;
			this.activity.seqId = (String) msg.obj;

			AppLogger.info("del", "" + this.activity.position);
			AppLogger.info("seqid", this.activity.seqId);
			this.activity.reloadCards();
			
			break;
		}
		
	}
}
