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
		
	public byte[] exchange(byte[] cmdApdu, int timeout) {
		byte[] response = null;
		if(client != null) {
			response =  client.exchangeData(cmdApdu, timeout);
		}

		return response;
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
