/*
 * Routes taps on the terminal management menu: back closes it, the Bluetooth row opens the
 * Bluetooth page, and the user row opens user management.
 */
package com.unionpay.minipay.newUI.TerminalManage;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.unionpay.minipay.app.R;
import com.unionpay.minipay.newUI.ToastUtil;
import com.unionpay.minipay.newUI.UserManage.UserManageUserTerminalManageHomeActivity;

class TerminalManageClickListener implements View.OnClickListener {

	private final TerminalManageActivity activity;

	TerminalManageClickListener(TerminalManageActivity activty) {
		super();
		this.activity = activty;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_activity_header_back:
			// 返回
			activity.finish();
			break;
		case R.id.ll_terminal_manage_bluetooth:
			// 蓝牙设置
			activity.checkBluetooth();
			if (activity.bluetoothEnabled) {
				if (activity.enableDialog != null) {
					activity.enableDialog.dismiss();
				}
				activity.intent = new Intent(activity, TerminalManageBTActivity.class);
				activity.startActivity(activity.intent);
				// The menu finishes itself, so leaving the Bluetooth page does not return here.
				activity.finish();
			}
			break;
		case R.id.ll_terminal_manage_user:
			// 用户管理
			if (activity.checkDeviceConnected()) {
				// Requires both a ready or online device and a logged-in user.
				if (activity.app.isLoggedIn()) {
					activity.intent = new Intent(activity, UserManageUserTerminalManageHomeActivity.class);
					activity.startActivity(activity.intent);
				} else {
					ToastUtil.showToast(activity, "请先登录", Toast.LENGTH_LONG);
				}
			}
			break;
		default:
			break;
		}
	}

}
