/*
 * Runs the card-verification side of a terminal connection on the main thread. Message 14 stores
 * the reported terminal id. For a saved terminal it finishes at once; otherwise it opens the
 * card-tail dialog, whose buttons come back as message 8 (accept) or 15 (stop the card reader).
 * Message 12 stores the session key that readCardId later parses, so it must arrive before the
 * card check. Message 8 reads the id kept by message 14, so 14 must precede it.
 */
package com.unionpay.minipay.newUI.TerminalManage;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.unionpay.minipay.device.BleSession;
import com.unionpay.minipay.newUI.AppLogger;
import com.unionpay.minipay.newUI.CommonApplication;
import com.unionpay.minipay.newUI.ToastUtil;

/**
 * Handler for connection result, card id and session key messages.
 */
class CardHandler extends Handler {

	private final TerminalManageBTActivity activity;
	/**
	 * Terminal id from the last message 14; null until one arrives.
	 */
	String terminalId;

	CardHandler(TerminalManageBTActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 7:
			activity.progressDialog.dismiss();
			break;
		case 8: {
			String terminalId = this.terminalId;
			ToastUtil.showToast(activity, "蓝牙连接成功", Toast.LENGTH_SHORT);
			activity.app.setTerminalName(terminalId);
			activity.saveTerminalName(terminalId);
			
			// Marks the card-reader session as the active link, the reverse of the flags
			// ConnectStateHandler sets.
			activity.app.setReady(true);
			activity.app.setBleSessionLinked(true);
			activity.app.setLeManagerLinked(false);
			activity.app.setBuildCode("1602");
			if (activity.app.getMainHandler() != null) {
				activity.app.getMainHandler().obtainMessage(3).sendToTarget();
			}
			activity.progressDialog.dismiss();
			activity.finish();
			break;
		}
		case 9:
			activity.progressDialog.dismiss();
			ToastUtil.showToast(activity, "蓝牙连接失败", Toast.LENGTH_SHORT);
			break;
		case 10:
			activity.progressDialog.show();
			break;
		case 11: {
			String termId = (String) msg.obj;
			if (termId != null) {
				AppLogger.info("dType_termid", termId);
				activity.app.setSessionToken(termId);
			}
			break;
		}
		case 12: {
			String sessionkeyStr = (String) msg.obj;
			if (sessionkeyStr != null) {
				CommonApplication.setSessionKey(sessionkeyStr);
			}
			break;
		}
		case 13:
			activity.app.setReady(false);
			// An empty name is what refreshConnectedView treats as no connected terminal.
			activity.app.setTerminalName("");
			ToastUtil.showToast(activity, "蓝牙连接已断开", Toast.LENGTH_SHORT);
			activity.finish();
			break;
		case 14:
			this.terminalId = (String) msg.obj;
			if (activity.isSavedTerminal(this.terminalId)) {
				obtainMessage(8).sendToTarget();
			} else {
				activity.showCardTailDialog();
			}
			break;
		case 15: {
			BleSession cardReader = activity.app.getCardReader();
			if (cardReader != null) {
				cardReader.stop();
			}
			activity.progressDialog.dismiss();
			break;
		}
		case 16:
			activity.app.setReady(false);
			activity.app.setTerminalName("");
			break;
		default:
			activity.progressDialog.dismiss();
			break;
		}
	}

}
