/*
 * Tries to switch Bluetooth on when the user agrees, and records in the activity's flag whether
 * the request started.
 */
package com.unionpay.minipay.newUI.TerminalManage;

import android.content.DialogInterface;

class EnableBluetoothListener implements DialogInterface.OnClickListener {

	private final TerminalManageActivity activity;

	EnableBluetoothListener(TerminalManageActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 尝试开启蓝牙
		activity.bluetoothEnabled = activity.app.getBtAdapter().enable();
		// 给蓝牙时间去启动
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
