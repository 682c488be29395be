/*
 * Handles confirmation of the disconnect dialog. When the app reports a ready terminal, it tears
 * down whichever link is active, checking for a BleSession, then the BluetoothLeManager, then the
 * classic command channel. The radio-facing call is made only while the Bluetooth adapter exists
 * and is enabled, but the bookkeeping and main-handler message 4 still go out. Whatever the state,
 * a toast is shown and the activity finishes.
 */
package com.unionpay.minipay.newUI.TerminalManage;

import android.content.DialogInterface;
import android.widget.Toast;

import com.unionpay.minipay.device.BleSession;
import com.unionpay.minipay.device.BluetoothCommandChannel;
import com.unionpay.minipay.newUI.TerminalManage.bt.BluetoothLeManager;
import com.unionpay.minipay.newUI.ToastUtil;

class DisconnectDialogListener implements DialogInterface.OnClickListener {
    final TerminalManageBTActivity activity;

    DisconnectDialogListener(TerminalManageBTActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (this.activity.app.isReady()) {
            BleSession rbleSession = null;
            if (this.activity.app.isBleSessionLinked()) {
                rbleSession = this.activity.app.getCardReader();
                if (rbleSession != null) {
                    if (!(this.activity.bluetoothAdapter == null || !this.activity.bluetoothAdapter.isEnabled())) {
                        rbleSession.disconnect();
                    }
                    // In this branch the ready flag and terminal name are not touched; only the
                    // disconnect and message 4 happen, and nothing at all happens when no reader
                    // is returned.
                    this.activity.app.getMainHandler().obtainMessage(4).sendToTarget();
                }
            } else if (this.activity.app.isLeManagerLinked()) {
                BluetoothLeManager bluetoothLeManager = this.activity.app.getBluetoothLeManager();
                if (!(bluetoothLeManager == null || this.activity.bluetoothAdapter == null || !this.activity.bluetoothAdapter.isEnabled())) {
                    bluetoothLeManager.close();
                }
                this.activity.app.setReady(false);
                this.activity.app.setTerminalName("");
                this.activity.app.getMainHandler().obtainMessage(4).sendToTarget();
            } else {
                BluetoothCommandChannel rscCommandChannel = this.activity.app.getCommandChannel();
                // With no command channel nothing is reset and no message is sent, though the
                // toast and finish below still run.
                if (rscCommandChannel != null) {
                    if (!(this.activity.bluetoothAdapter == null || !this.activity.bluetoothAdapter.isEnabled())) {
                        rscCommandChannel.powerOff();
                    }
                    this.activity.app.setReady(false);
                    this.activity.app.setTerminalName("");
                    this.activity.app.getMainHandler().obtainMessage(4).sendToTarget();
                }
            }
        }
        ToastUtil.showToast(this.activity, "蓝牙连接已断开", Toast.LENGTH_SHORT);
        this.activity.finish();
    }
}
