/*
 * Completes a connection that needs no card check. Message 8 carries the terminal name: it marks
 * the LE manager as the active link, stores the device manager, saves the name and closes the
 * page. Every other message dismisses the progress dialog, and message 9 also reports failure.
 */
package com.unionpay.minipay.newUI.TerminalManage;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.unionpay.minipay.newUI.AppLogger;
import com.unionpay.minipay.newUI.ToastUtil;

/**
 * Handler for processing connection state.
 */
class ConnectStateHandler extends Handler {

	private final TerminalManageBTActivity activity;

	ConnectStateHandler(TerminalManageBTActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 8:
			activity.app.setReady(true);
			// These link flags are the reverse of those set by CardHandler's message 8, so the two
			// connection paths leave opposite flags.
			activity.app.setBleSessionLinked(false);
			activity.app.setLeManagerLinked(true);
			activity.app.setDeviceManager(activity.terminalInfo);
			AppLogger.info("bt connect", "蓝牙设备已连接");
			String merchantName = (String) msg.obj;
			activity.app.setTerminalName(merchantName);
			activity.saveTerminalName(merchantName);
			activity.app.setBuildCode("1602");
			if (activity.app.getMainHandler() != null) {
				activity.app.getMainHandler().obtainMessage(3).sendToTarget();
			}
			activity.progressDialog.dismiss();
			ToastUtil.showToast(activity, "蓝牙连接成功", Toast.LENGTH_SHORT);
			activity.finish();
			break;
		case 9:
			activity.progressDialog.dismiss();
			ToastUtil.showToast(activity, "蓝牙连接失败", Toast.LENGTH_SHORT);
			break;
		case 10:
			activity.progressDialog.dismiss();
			break;
		default:
			activity.progressDialog.dismiss();
			break;
		}
	}

}
