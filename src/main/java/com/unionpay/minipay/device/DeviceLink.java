package com.unionpay.minipay.device;

/**
 * Reader link: powers the card slot on and off and exchanges APDUs.
 */
public abstract interface DeviceLink
{
	public abstract int powerOn(Object paramObject);

	public abstract void powerOff();

	public abstract String transceive(byte[] paramArrayOfByte, int paramInt)
			throws ProtocolException;
}
