/*
 * Facade over one BleClient created in the constructor: connect, exchange and the readiness checks
 * forward to it, and disconnect closes and releases its GATT connection. getFirmwareInfo is one
 * fixed command sent through exchange.
 */
package com.ixreno;

public class BleReader<T, V, D> {
	private static int defaultError = -15;
	
	private BleClient client = null;
	
	public BleReader() {
		client = new BleClient();
	}
	

	public void disconnect() {
		if(client != null) {
			client.close();
		}
	}
	
	public boolean connect(String address, int timeout) {
		boolean result = false;
		if(client != null) {
			result = client.connect(address, timeout);
		}
		return result;
	}
		
	/**
	 * Returns the joined reply of exchangeData, or null on any failure; timeout is in seconds and
	 * bounds the whole exchange.
	 */
	public byte[] exchange(byte[] cmdApdu, int timeout) {
		byte[] response = null;
		if(client != null) {
			response =  client.exchangeData(cmdApdu, timeout);
		}

		return response;
	}
	
	public boolean isReady() {
		return client != null && client.isReady();
	}

	/**
	 * The reader's device information (7E10 0001): TLV data without the status word, or an empty
	 * array when the reader does not answer 9000.
	 */
	public byte[] getFirmwareInfo() {
		byte[] reply = exchange(new byte[] {0x7E, 0x10, 0x00, 0x01, 0x00}, 30);
		// The status word is the last two bytes; e.g. a 5-byte reply ending 90 00 yields its first
		// 3 bytes.
		if (reply == null || reply.length < 2 || reply[reply.length - 2] != (byte) 0x90 || reply[reply.length - 1] != 0x00) {
			return new byte[0];
		}
		byte[] info = new byte[reply.length - 2];
		System.arraycopy(reply, 0, info, 0, info.length);
		return info;
	}

	public boolean isConnected()
	{
		boolean isConnected = false;
		if(client != null)
		{
			isConnected = client.isConnected();
		}
		return isConnected;
	}

}
