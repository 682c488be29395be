/*
 * Connects to a device tapped in the scan list, choosing the connection path from the model name
 * before the first newline of the row text. CUP010 and CUP020 models get a BleSession, with
 * different mode arguments, stored on the app and connected. Any other model clears the
 * BleSession-linked flag and reads the terminal ID through BluetoothLeManager on a worker thread.
 */
package com.unionpay.minipay.newUI.TerminalManage;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.unionpay.minipay.app.R;
import com.unionpay.minipay.device.BleSession;
import com.unionpay.minipay.newUI.AppLogger;

class ScanListItemClickListener implements AdapterView.OnItemClickListener {
	final TerminalManageBTActivity activity;

	ScanListItemClickListener(TerminalManageBTActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AppLogger.info("bt list", "BT device selected for connection...");
		String deviceInfo=((TextView)view.findViewById(R.id.tv_bt_scan_list_item_deviceName)).getText().toString();
		AppLogger.info("bt list", "BT Address info:"+deviceInfo);
		// Same MAC cut as in the paired list: 17 characters, taken either before a trailing "_ble"
		// or from the very end.
		if(deviceInfo.substring(deviceInfo.length()-4).contains("_ble")){
			activity.macAddress=deviceInfo.substring(deviceInfo.length()-21,deviceInfo.length()-4);
		}else{
			activity.macAddress=deviceInfo.substring(deviceInfo.length()-17);
		}
		AppLogger.info("bt list", "BT MAC Address:"+activity.macAddress);
		activity.app.setDeviceInfo(deviceInfo);
		// The row must contain a newline; otherwise indexOf returns -1 and substring throws.
		int myIndex=deviceInfo.indexOf("\n");
		String deviceModel = deviceInfo.substring(0,myIndex);
		activity.bluetoothAdapter.cancelDiscovery();
		activity.progressDialog.setMessage("正在连接设备:"+deviceModel);
		activity.progressDialog.show();
		if(deviceModel.startsWith("CUP010")){

			BleSession backupSession = new BleSession(
					activity.app.getReaderContext(),
					activity.cardHandler,
					deviceInfo,
					2);
			activity.app.setBleSession(backupSession);
			backupSession.connect();

		}else if(deviceModel.startsWith("CUP020")){

			BleSession backupSession = new BleSession(
					activity.app.getReaderContext(),
					activity.cardHandler,
					deviceInfo,
					1);
			activity.app.setBleSession(backupSession);
			backupSession.connect();

		}else{

			// Other models take the BluetoothLeManager path; a worker thread is used because
			// TerminalIdRunnable blocks on connect and a 3-second sleep.
			activity.app.setBleSessionLinked(false);
			// Get and store the serial number
			new Thread(new TerminalIdRunnable(this)).start();

		}
	}

}
