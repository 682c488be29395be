/*
 * Card-reader link that DeviceManager drives: powerOn, powerOff, and transceive of an APDU
 * returning a reply string.
 */
package com.unionpay.minipay.device;

public abstract interface DeviceLink
{
	public abstract int powerOn(Object device);

	public abstract void powerOff();

	public abstract String transceive(byte[] apdu, int length)
			throws ProtocolException;
}
