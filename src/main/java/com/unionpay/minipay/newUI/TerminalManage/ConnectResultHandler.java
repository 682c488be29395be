/*
 * Receives connection results once TerminalManageBTActivity.initViews registers it with the
 * application as the UI handler.
 */
package com.unionpay.minipay.newUI.TerminalManage;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.unionpay.minipay.newUI.ToastUtil;

/**
 * Handler registered with the application to receive connection results.
 */
class ConnectResultHandler extends Handler {

	private final TerminalManageBTActivity activity;

	ConnectResultHandler(TerminalManageBTActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 2:
			break;
		// Persists the name the application already holds and notifies the main handler, if one is
		// set, before closing the page.
		case 3:
			activity.progressDialog.dismiss();
			ToastUtil.showToast(activity, "蓝牙连接成功", Toast.LENGTH_SHORT);
			activity.saveTerminalName(activity.app.getTerminalName());
			if (activity.app.getMainHandler() != null) {
				activity.app.getMainHandler().obtainMessage(3).sendToTarget();
			}
			activity.finish();
			break;
		// Also catches code 333 from a failed BLE connect, so the progress dialog closes.
		default:
			activity.progressDialog.dismiss();
			break;
		}
		
	}

}
