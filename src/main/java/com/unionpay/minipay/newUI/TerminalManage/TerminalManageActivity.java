/*
 * Shows the terminal management menu and gates its two entries. The Bluetooth row opens the
 * scanning page only once checkBluetooth, or a dialog choice, has set bluetoothEnabled. The user
 * row needs a ready or online device. checkBluetooth runs at view setup and again on every
 * restart, so coming back from another screen updates the flag.
 */
package com.unionpay.minipay.newUI.TerminalManage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.unionpay.minipay.app.R;
import com.unionpay.minipay.newUI.CommonApplication;
import com.unionpay.minipay.newUI.ToastUtil;

/**
 * 终端管理页面.
 */
public class TerminalManageActivity extends Activity {

	/**
	 * The field initializer runs before onCreate, so the listener holds this activity before any
	 * view exists.
	 */
	private View.OnClickListener clickListener = new TerminalManageClickListener(this);
	Dialog enableDialog;
	private LinearLayout backButton;
	/**
	 * Set by checkBluetooth and by the two dialog listeners; read by the Bluetooth row click.
	 */
	boolean bluetoothEnabled;
	CommonApplication app;
	private LinearLayout userRow;
	private LinearLayout bluetoothRow;
	Intent intent;

	private void initViews() {
		app = (CommonApplication) getApplication();
		
		View header = findViewById(R.id.terminal_manage_activity_header);
		backButton = header.findViewById(R.id.btn_activity_header_back);
		backButton.setOnClickListener(clickListener);
		ImageView title = findViewById(R.id.iv_activity_header_title);
		title.setImageResource(R.drawable.bg_title_terminal);
		bluetoothRow = findViewById(R.id.ll_terminal_manage_bluetooth);
		bluetoothRow.setOnClickListener(clickListener);
		// Must follow the app assignment above, because checkBluetooth reads the adapter from it.
		checkBluetooth();
		userRow = findViewById(R.id.ll_terminal_manage_user);
		userRow.setOnClickListener(clickListener);
	}

	/**
	 * 显示打开蓝牙的提示对话框
	 * 
	 * @param title 提示对话框的标题
	 * @param message 提示对话框的消息体
	 */
	private void showEnableBluetoothDialog(String title, String message) {
		// The dialog is built once and reused, so later calls keep the first title and message.
		if (enableDialog != null) {
			enableDialog.show();
		} else {
			enableDialog = new AlertDialog.Builder(this)
									.setTitle(title)
									.setMessage(message)
									.setPositiveButton("否", new CancelEnableListener(this))
									.setNegativeButton("是", new EnableBluetoothListener(this))
									.create();
			enableDialog.show();
		}
	}

	/**
	 * 检查蓝牙状态
	 */
	final void checkBluetooth() {
		if (app.getBtAdapter() == null) {
			ToastUtil.showToast(this, "设备不支持蓝牙", Toast.LENGTH_LONG);
			bluetoothEnabled = false;
		} else if (!app.getBtAdapter().isEnabled()) {
			showEnableBluetoothDialog("蓝牙未开启", "请开启蓝牙");
		} else {
			bluetoothEnabled = true;
		}
	}

	/**
	 * 检查终端状态, 以确保有对应的终端存在
	 */
	final boolean checkDeviceConnected() {
		if (app.isReady() || app.isOnline()) {
			return true;
		} else {
			ToastUtil.showToast(this, getString(R.string.please_connect_device), Toast.LENGTH_SHORT);
			return false;
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terminal_manage_activity);
		initViews();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		checkBluetooth();
	}
	
}
