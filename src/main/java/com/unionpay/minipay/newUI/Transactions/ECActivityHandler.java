/*
 * Maps status messages from the EC load session onto TransactionECActivity, dropping all of them
 * while isActive is false. For what 3, arg1 selects a step. Progress steps only update the session
 * helper. End steps switch the screen to success or to failure, and failure shows the load text
 * again. For what 66, arg1 drives the terminal dialog: 11 to 15 show it with the terminal logo and
 * msg.obj as text, while 2 and any unlisted code dismiss it.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.os.Handler;
import android.os.Message;

import com.unionpay.minipay.app.R;
import com.unionpay.minipay.newUI.AppLogger;

class ECActivityHandler extends Handler {
	final TransactionECActivity activity;

	ECActivityHandler(TransactionECActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.isActive) {
			switch (msg.what) {
			case 3: {
				switch (msg.arg1) {
				// Card not detected: unlike the other failures, the session helper is refreshed
				// instead of finished.
				case -2:
					activity.sessionHelper.showMessage(activity.getString(R.string.msg_txn_icc_not_detect));
					activity.sessionHelper.refresh();
					activity.showLoadText();
					activity.showFailure(activity.getString(R.string.msg_txn_icc_not_detect));
					break;
				case -1:
					activity.sessionHelper.showMessage(activity.getString(R.string.msg_device_abnormal));
					activity.sessionHelper.finish();
					activity.showLoadText();
					activity.showFailure(activity.getString(R.string.msg_device_abnormal));
					break;
				// Success hides the load text; every failure branch in this switch shows it again.
				case 0:
					activity.sessionHelper.showMessage(activity.getString(R.string.msg_add_value_txn_end));
					activity.sessionHelper.showMessage("充值成功，请在终端查看卡余额");
					activity.sessionHelper.finish();
					activity.hideLoadText();
					AppLogger.info("transaction_success", "充值成功，请在终端查看卡余额");
					activity.showSuccess();
					break;
				case 1:
					activity.sessionHelper.showMessage(activity.getString(R.string.msg_add_value_txn_begin));
					activity.sessionHelper.refresh();
					break;
				case 2:
					activity.sessionHelper.showMessage(activity.getString(R.string.msg_txn_icc_detect));
					activity.sessionHelper.refresh();
					break;
				case 3: {
					// A null title leaves the session message unchanged.
					String itemTitle = (String) msg.obj;
					if (itemTitle != null) {
						activity.sessionHelper.showMessage(itemTitle);
						activity.sessionHelper.refresh();
					}
					break;
				}
				case 4:
					// Only logged; nothing on screen changes.
					String ecInfoString = (String) msg.obj;
					if (ecInfoString != null && !ecInfoString.equals("")) {
						AppLogger.info("ecInfoString", ecInfoString);
					}
					break;
				case 5:
					// Kept in activity.extraInfo; this handler does not read it again.
					activity.extraInfo = (String) msg.obj;
					break;
				case 90000:
				case 90001:
					AppLogger.error("channel", "VPN not reachable!");
					activity.sessionHelper.showMessage(activity.getString(R.string.msg_vpn_not_reachable));
					activity.sessionHelper.finish();
					activity.showLoadText();
					activity.showFailure(activity.getString(R.string.msg_vpn_not_reachable));
					break;
				case 90002:
					activity.sessionHelper.showMessage(activity.getString(R.string.msg_vpn_sec_channel_failure));
					activity.sessionHelper.finish();
					activity.showLoadText();
					activity.showFailure(activity.getString(R.string.msg_vpn_sec_channel_failure));
					break;
				case 9003:
				case 90003:
					// arg2 carries the error code. getErrorMessage is given 3, the same value as
					// this message's what, and its text goes to the session helper, the log and
					// the failure page.
					int errCode = msg.arg2;
					String errMsg;
					errMsg = activity.app.getErrorMessage(errCode, 3);
					activity.sessionHelper.showMessage(errMsg);
					AppLogger.info("term_return_code", errMsg);
					activity.sessionHelper.finish();
					activity.showLoadText();
					activity.showFailure(errMsg);
					break;
				}
				break;
			}
			case 66: {
				switch (msg.arg1) {
				case 0:
				case 1: {
					// Codes 0 and 1 only forward msg.obj to the session helper; the terminal
					// dialog is left as it is.
					String itemTitle = (String) msg.obj;
					activity.sessionHelper.showMessage(itemTitle);
					break;
				}
				case 2:
					activity.terminalDialog.dismiss();
					break;
				case 11: {
					String itemTitle = (String) msg.obj;
					activity.logoImage.setImageResource(R.drawable.terminal);
					activity.terminalDialog.setMessage(itemTitle);
					activity.terminalDialog.show();
					break;
				}
				case 12: {
					String itemTitle = (String) msg.obj;
					activity.logoImage.setImageResource(R.drawable.terminal);
					activity.terminalDialog.setMessage(itemTitle);
					activity.terminalDialog.show();
					break;
				}
				case 13: {
					String itemTitle = (String) msg.obj;
					activity.logoImage.setImageResource(R.drawable.terminal);
					activity.terminalDialog.setMessage(itemTitle);
					activity.terminalDialog.show();
					break;
				}
				case 14: {
					String itemTitle = (String) msg.obj;
					activity.logoImage.setImageResource(R.drawable.terminal);
					activity.terminalDialog.setMessage(itemTitle);
					activity.terminalDialog.show();
					break;
				}
				case 15:
					String str = (String) msg.obj;
					activity.terminalDialog.setMessage(str);
					activity.logoImage.setImageResource(R.drawable.terminal);
					activity.terminalDialog.show();
					break;
				default:
					activity.terminalDialog.dismiss();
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
