/*
 * Ends an LE scan five seconds after scanLeDevices starts it, passing the same callback so the
 * platform stops that scan.
 */
package com.unionpay.minipay.newUI.TerminalManage;

class StopScanRunnable implements Runnable {

	private final TerminalManageBTActivity activity;

	StopScanRunnable(TerminalManageBTActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.scanning = false;
		activity.bluetoothAdapter.stopLeScan(activity.leScanCallback);
	}

}
