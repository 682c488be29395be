/*
 * Maps status messages from the balance query session onto TransactionBalanceActivity, dropping
 * all of them while activity.active is false. For what 4, arg1 selects a step. Progress steps
 * update the status helper. The end step hides the query button and shows the success page.
 * Failure steps show the failure page, and the VPN codes and the error codes 9003 and 90003 also
 * bring the query button back. For what 66, arg1 drives the activity's dialog: 11 to 15 show it
 * with the terminal logo and msg.obj as message, while 2 and unlisted codes dismiss it.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.os.Handler;
import android.os.Message;

import com.unionpay.minipay.app.R;
import com.unionpay.minipay.newUI.AppLogger;
import com.unionpay.minipay.newUI.Transaction.model.BalanceInfo;

class TransactionBalanceHandler extends Handler {
	final TransactionBalanceActivity activity;

	TransactionBalanceHandler(TransactionBalanceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.active) {
			switch (msg.what) {
			case 4: {
				switch (msg.arg1) {
				case -2:
					// Card not detected: the status helper is not finished, and, as with -1, the
					// query button is not restored.
					activity.statusHelper.showMessage(activity.getString(R.string.msg_txn_icc_not_detect));
					activity.showFailure(activity.getString(R.string.msg_txn_icc_not_detect));
					break;
				case -1:
					activity.statusHelper.showMessage(activity.getString(R.string.msg_device_abnormal));
					activity.statusHelper.finish();
					activity.showFailure(activity.getString(R.string.msg_device_abnormal));
					break;
				case 0:
					activity.statusHelper.showMessage(activity.getString(R.string.msg_acct_enq_txn_end));
					activity.statusHelper.showMessage("交易成功，请在终端查看主账户余额");
					activity.statusHelper.finish();
					AppLogger.info("transaction_success", "交易成功，请在终端查看主账户余额");
					activity.hideQueryButton();
					activity.showSuccessPage();
					break;
				case 1:
					activity.statusHelper.showMessage(activity.getString(R.string.msg_acct_enq_txn_begin));
					break;
				case 2:
					activity.statusHelper.showMessage(activity.getString(R.string.msg_txn_icc_detect));
					break;
				case 3: {
					// A null title leaves the status message unchanged.
					String itemTitle = (String) msg.obj;
					if (itemTitle != null) {
						activity.statusHelper.showMessage(itemTitle);
					}
					break;
				}
				case 4: {
					// The activity parses the JSON text into BalanceInfo; an empty string or a
					// null parse result shows nothing.
					String balanceInfo = (String) msg.obj;
					if (balanceInfo != null && !balanceInfo.equals("")) {
						BalanceInfo res = (BalanceInfo) activity.parseJson(balanceInfo, BalanceInfo.class);
						if (res != null) {
							activity.showBalance(res);
						}
					}
					break;
				}
				case 5:
					// Kept in activity.pendingData; this handler does not read it again.
					activity.pendingData = (String) msg.obj;
					break;
				case 90000:
				case 90001:
					AppLogger.error("channel", "VPN not reachable!");
					activity.statusHelper.showMessage(activity.getString(R.string.msg_vpn_not_reachable));
					activity.statusHelper.finish();
					activity.showFailure(activity.getString(R.string.msg_vpn_not_reachable));
					activity.showQueryButton();
					break;
				case 90002:
					activity.statusHelper.showMessage(activity.getString(R.string.msg_vpn_sec_channel_failure));
					activity.statusHelper.finish();
					activity.showFailure(activity.getString(R.string.msg_vpn_sec_channel_failure));
					activity.showQueryButton();
					break;
				case 9003:
				case 90003:
					// arg2 is the error code. getErrorMessage gets 4, the same value as this
					// message's what, and its text goes to the status helper, the log and the
					// failure page.
					int errCode = msg.arg2;
					String errMsg;
					errMsg = activity.app.getErrorMessage(errCode, 4);
					activity.statusHelper.showMessage(errMsg);
					AppLogger.info("term_return_code", errMsg);
					activity.statusHelper.finish();
					activity.showQueryButton();
					activity.showFailure(errMsg);
					break;
				}
				break;
			}
			case 66: {
				switch (msg.arg1) {
				case 0:
				case 1: {
					// Codes 0 and 1 only forward msg.obj to the status helper; the dialog is left
					// as it is.
					String itemTitle = (String) msg.obj;
					activity.statusHelper.showMessage(itemTitle);
					break;
				}
				case 2:
					activity.dialog.dismiss();
					break;
				case 11: {
					String itemTitle = (String) msg.obj;
					activity.logoView.setImageResource(R.drawable.terminal);
					activity.dialog.setMessage(itemTitle);
					activity.dialog.show();
					break;
				}
				case 12: {
					String itemTitle = (String) msg.obj;
					activity.logoView.setImageResource(R.drawable.terminal);
					activity.dialog.setMessage(itemTitle);
					activity.dialog.show();
					break;
				}
				case 13: {
					String itemTitle = (String) msg.obj;
					activity.logoView.setImageResource(R.drawable.terminal);
					activity.dialog.setMessage(itemTitle);
					activity.dialog.show();
					break;
				}
				case 14: {
					String itemTitle = (String) msg.obj;
					activity.logoView.setImageResource(R.drawable.terminal);
					activity.dialog.setMessage(itemTitle);
					activity.dialog.show();
					break;
				}
				case 15: {
					String str = (String) msg.obj;
					activity.dialog.setMessage(str);
					activity.logoView.setImageResource(R.drawable.terminal);
					activity.dialog.show();
					break;
				}
				default:
					activity.dialog.dismiss();
					break;
				}
				break;
			}
			default:
				break;
			}
		}
	}
}
