/*
 * Checked exception for Bluetooth failures; it carries only a message.
 */
package com.unionpay.minipay.newUI.TerminalManage.bt;

/**
 * Bluetooth exception
 */
public class BluetoothException extends Exception {

	public BluetoothException(String message) {
		super(message);
	}
}
