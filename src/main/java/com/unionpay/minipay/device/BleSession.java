/*
 * Wraps a BleReader and a Handler so that connecting, disconnecting and stopping each run on a new
 * thread and report back only through numbered messages on the handler. The constructor pulls
 * deviceName out of the advertised name. connect starts a ConnectRunnable only when that
 * succeeded. The runnables read and write this object's package-private fields directly.
 */
package com.unionpay.minipay.device;

import android.os.Handler;

import com.ixreno.BleReader;

public class BleSession
{
	BleReader device;
	Handler handler;
	String advertisedName;
	String deviceName;
	boolean running;
	private Thread worker;

	public BleSession(BleReader aDeviceManager, Handler aHandler,
			String aAdName, int aFlags)
	{
		this.device = aDeviceManager;
		this.handler = aHandler;
		this.advertisedName = aAdName;

		if (this.advertisedName != null)
		{
			// first is the index just past the first newline, or 0 when there is none, so
			// "Reader\nAB12_ble" gives "AB12" and "AB12_ble" also gives "AB12".
			int first = this.advertisedName.indexOf("\n") + 1;
			int last = this.advertisedName.indexOf("_ble");
			// If "_ble" is missing, deviceName stays null and connect posts message 9 instead of
			// starting a thread.
			if (first >= 0 && last >= 0)
			{
				this.deviceName = this.advertisedName.substring(first, last);
			}
		}
		this.running = false;
	}

	public void connect()
	{
		if (this.device != null && this.handler != null
				&& this.advertisedName != null && this.deviceName != null)
		{
			this.worker = new Thread(new ConnectRunnable(this));
			this.worker.start();
		}
		else
		{
			this.handler.obtainMessage(9)
					.sendToTarget();
		}
	}

	public void disconnect()
	{
		if (this.device != null)
		{
			new Thread(new DisconnectRunnable(this)).start();
		}
	}

	public void stop()
	{
		if (this.device != null)
		{
			new Thread(new StopRunnable(this)).start();
		}
	}

	public boolean isConnected()
	{
		return this.device == null ? false : this.device.isReady();
	}

	// Returns the value of the first TLV entry with tag 0x01
	final String parseTlvString(byte[] aBuffer)
	{
		String rst = null;
		if ((aBuffer == null) || (aBuffer.length == 0))
		{
			return rst;
		}

		int offset = 0;
		int length;
		while (offset < aBuffer.length)
		{
			// Fewer than two remaining bytes cannot hold a tag and a length, so the walk ends and
			// null is returned unless tag 0x01 was already found.
			if (aBuffer.length - offset < 2)
			{
				break;
			}
			byte tag = aBuffer[offset];
			length = aBuffer[(offset + 1)] & 0xFF;
			if (aBuffer.length - offset - 2 < length)
			{
				break;
			}
			if (tag == 1)
			{
				byte[] value = new byte[length];
				System.arraycopy(aBuffer, offset + 2, value, 0, length);
				rst = new String(value);
				break;
			}
			// Steps past the tag byte, the length byte and the value: for 05 03 x x x 01 ...,
			// offset moves from 0 to 5.
			offset = 1 + (offset + (1 + length));
		}

		return rst;
	}
}
