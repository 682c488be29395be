/*
 * Drives the transfer activity's UI from card, network and terminal messages, and ignores every
 * message while activity.active is false. Messages with what 9 report transaction progress by
 * arg1. Progress states update and show sessionManager. Failures close it, re-enable inputs and
 * call showFailure. Success optionally saves the card, shows success and finishes. Messages with
 * what 66 update the terminal dialog and logo. Messages with what 12345 fill the card number and
 * name fields from a DataQueryTransferCardInfo; TransferInfoHandler posts this message through
 * app.getTransferHandler().
 */
package com.unionpay.minipay.newUI.Transactions;

import android.os.Handler;
import android.os.Message;

import com.unionpay.minipay.app.R;
import com.unionpay.minipay.newUI.AppLogger;
import com.unionpay.minipay.newUI.user.model.DataQueryTransferCardInfo;

class TransferActivityHandler extends Handler {

	final TransactionTransferActivity activity;

	TransferActivityHandler(TransactionTransferActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {

		// Once the activity is inactive, every message is dropped, so no dialog or view of that
		// activity is touched.
		if (!this.activity.active)
			return;

		messageSwitch: switch (msg.what) {
		case 9: {

			String msgStr;

			// 卡操作
			switch (msg.arg1) {
			case 3:

				// arg1 3 carries its own progress text in obj; a null obj leaves the session view
				// untouched.
				msgStr = (String) msg.obj;
				if (msgStr != null) {
					this.activity.sessionManager.setMessage(msgStr);
					this.activity.sessionManager.show();
				}

				break;
			case 9003:
			case 90003: {

				// The error text is looked up through app.getErrorMessage with arg2 and 9, and it
				// is logged before the session closes.
				msgStr = this.activity.app.getErrorMessage(msg.arg2, 9);

				this.activity.sessionManager.setMessage(msgStr);
				AppLogger.info("term_return_code", msgStr);
				this.activity.sessionManager.close();
				this.activity.enableInputs();
				this.activity.showFailure(msgStr);

				break;
			}

			case 1: {

				this.activity.sessionManager
						.setMessage(this.activity
								.getString((R.string.msg_transfer_txn_begin)));
				this.activity.sessionManager.show();

				break;
			}
			case 0: {

				this.activity.sessionManager
						.setMessage(this.activity
								.getString((R.string.msg_transfer_txn_end)));
				this.activity.sessionManager.setMessage("转账成功");
				// The card is saved only when the app setting allows it, and this starts before
				// showSuccess and finish.
				if (this.activity.app.isSaveCardEnabled()) {
					this.activity.startBackgroundTask();
				}
				this.activity.sessionManager.close();

				// 写日志
				AppLogger.info("transaction_success", "转账成功");
				this.activity.showSuccess();
				this.activity.finish();

				break;
			}

			// 刷卡器
			case -1:
				this.activity.sessionManager
						.setMessage(this.activity
								.getString(R.string.msg_device_abnormal));
				this.activity.sessionManager.close();
				this.activity.enableInputs();
				this.activity
						.showFailure(this.activity
								.getString(R.string.msg_device_abnormal));

				break;
			// Card not detected: unlike the other failures, the session view is shown rather than
			// closed, while inputs are re-enabled and the failure is shown.
			case -2:
				this.activity.sessionManager
						.setMessage(this.activity
								.getString(R.string.msg_txn_icc_not_detect));
				this.activity.sessionManager.show();
				this.activity.enableInputs();
				this.activity
						.showFailure(this.activity
								.getString(R.string.msg_txn_icc_not_detect));

				break;
			case 2:

				this.activity.sessionManager
						.setMessage(this.activity.getString(R.string.msg_txn_icc_detect));
				this.activity.sessionManager.show();

				break;

			// 网络
			case 90000:
			case 90001: {

				// arg1 90000 and 90001 share the unreachable-network handling and are logged as an
				// error.
				AppLogger.error("channel", "VPN not reachable!");

				this.activity.sessionManager
						.setMessage(this.activity.getString(R.string.msg_vpn_not_reachable));
				this.activity.sessionManager.close();
				this.activity.enableInputs();
				this.activity
						.showFailure(this.activity
								.getString(R.string.msg_vpn_not_reachable));

				break;
			}
			case 90002:
				this.activity.sessionManager
						.setMessage(this.activity
								.getString(R.string.msg_vpn_sec_channel_failure));
				this.activity.sessionManager.close();
				this.activity.enableInputs();
				this.activity
						.showFailure(this.activity
								.getString(R.string.msg_vpn_sec_channel_failure));

				break;

			}
			break;
		}

		case 66:

			switch (msg.arg1) {
			case 2:
				// arg1 2 only breaks out of the inner switch, so execution also reaches the
				// dismiss after the switch.
				this.activity.terminalDialog.dismiss();
				break;
			// arg1 0 and 1 only update the session text, and they leave through the labelled
			// break, which skips the dismiss below.
			case 0:
				this.activity.sessionManager.setMessage((String) msg.obj);
				break messageSwitch;
			case 1:
				this.activity.sessionManager.setMessage((String) msg.obj);
				break messageSwitch;
			// Codes 11 to 15 each set the terminal logo and show obj as the terminal dialog's
			// message.
			case 11: {
				String rspMsg = (String) msg.obj;
				this.activity.terminalLogo
						.setImageResource(R.drawable.terminal);
				this.activity.terminalDialog.setMessage(rspMsg);
				this.activity.terminalDialog.show();
				break messageSwitch;
			}
			case 12: {
				String rspMsg = (String) msg.obj;
				this.activity.terminalLogo
						.setImageResource(R.drawable.terminal);
				this.activity.terminalDialog.setMessage(rspMsg);
				this.activity.terminalDialog.show();
				break messageSwitch;
			}
			case 13: {
				String rspMsg = (String) msg.obj;
				this.activity.terminalLogo
						.setImageResource(R.drawable.terminal);
				this.activity.terminalDialog.setMessage(rspMsg);
				this.activity.terminalDialog.show();
				break messageSwitch;
			}
			case 14: {
				String rspMsg = (String) msg.obj;
				this.activity.terminalLogo
						.setImageResource(R.drawable.terminal);
				this.activity.terminalDialog.setMessage(rspMsg);
				this.activity.terminalDialog.show();
				break messageSwitch;
			}
			case 15:
				String rspMsg = (String) msg.obj;
				this.activity.terminalDialog.setMessage(rspMsg);
				this.activity.terminalLogo
						.setImageResource(R.drawable.terminal);
				this.activity.terminalDialog.show();
				break messageSwitch;
			}
			// 其他通知：关闭终端对话框
			this.activity.terminalDialog.dismiss();
			break;

		case 12345:
			// obj must be a DataQueryTransferCardInfo; any other type throws ClassCastException
			// here.
			this.activity.transferCardInfo = (DataQueryTransferCardInfo) msg.obj;
			this.activity.cardNoInput.setText(this.activity.transferCardInfo
					.getFwdCardNo());
			this.activity.nickNameInput.setText(this.activity.transferCardInfo
					.getFwdUserNm());
			break;
		}

	}

}
