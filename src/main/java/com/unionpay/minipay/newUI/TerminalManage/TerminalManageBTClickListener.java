/*
 * Routes taps on the Bluetooth page. Back closes it, and refresh rebuilds the lists only when an
 * adapter exists and is on. The connected row asks whether to disconnect, and the paired title
 * toggles the paired list.
 */
package com.unionpay.minipay.newUI.TerminalManage;

import android.view.View;
import android.widget.Toast;

import com.unionpay.minipay.app.R;
import com.unionpay.minipay.newUI.ToastUtil;

class TerminalManageBTClickListener implements View.OnClickListener {

	private final TerminalManageBTActivity activity;

	TerminalManageBTClickListener(TerminalManageBTActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_activity_header_back:
        	// 返回
        	activity.finish();
			break;
		case R.id.tv_terminal_manage_bt_activity_refresh:
			// 刷新
			if (activity.bluetoothAdapter == null) {
				ToastUtil.showToast(activity, "该移动设备不支持蓝牙", Toast.LENGTH_LONG);
			} else if (!activity.bluetoothAdapter.isEnabled()) {
				ToastUtil.showToast(activity, "该移动设备未打开蓝牙", Toast.LENGTH_LONG);
			} else {
				activity.refreshDevices();
			}
			break;
		case R.id.terminal_manage_bt_activity_connected:
			// 这里的功能是为了断开连接用的
			activity.showDisconnectDialog();
			break;
		case R.id.ll_terminal_manage_bt_activity_paired_title:
			// 展开或收起已配对列表
			if (activity.pairedLayout.getVisibility() == View.VISIBLE) {
				activity.setPairedExpanded(false);
			} else {
				activity.setPairedExpanded(true);
			}
			break;
		default:
			break;
		}		
	}

}
