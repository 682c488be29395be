/*
 * Runs the BLE connect on a worker thread: it connects to the reader by deviceName, waits, reads
 * the firmware info, pulls the serial out of it and reports each result as a numbered message on
 * the session's handler. A failed connect posts 7. Any failure after the link is up disconnects
 * and posts 9. On success it posts 11, 12 and 14 in turn and then parks the thread in a looper.
 */
package com.unionpay.minipay.device;

import android.os.Looper;

import com.unionpay.minipay.newUI.util.HexUtil;

class ConnectRunnable implements Runnable
{
	final BleSession session;

	ConnectRunnable(BleSession aOwner)
	{
		this.session = aOwner;
	}

	@Override
	public void run()
	{
		// Gives this thread a Looper so that it can later call Looper.loop and stay alive after a
		// successful connect.
		Looper.prepare();
		try
		{
			// running marks an attempt in progress; it is cleared on success and when an exception
			// is caught.
			this.session.running = true;
			this.session.handler
					.obtainMessage(10).sendToTarget();
			if (!this.session.device.connect(this.session.deviceName, 30))
			{
				this.session.handler
						.obtainMessage(7)
						.sendToTarget();
			}
			else
			{
				try
				{
					// Waits 3 s after the link comes up before reading the firmware info; an
					// interrupt only cuts the wait short.
					Thread.sleep(3000L);
				}
				catch (InterruptedException localInterruptedException)
				{
					localInterruptedException.printStackTrace();
				}

				byte[] firmwareInfo = this.session.device.getFirmwareInfo();
				// Firmware info shorter than 25 bytes is treated as a failed read.
				if (firmwareInfo.length < 25)
				{
					this.session.device.disconnect();
					this.session.handler
							.obtainMessage(9)
							.sendToTarget();
				}
				else
				{
					String serialNo = this.session
							.parseTlvString(firmwareInfo);
					if (serialNo == null)
					{
						this.session.device.disconnect();
						this.session.handler
								.obtainMessage(9)
								.sendToTarget();
					}
					else
					{
						// The serial goes out first, then the upper-case hex of the whole firmware
						// info, then the advertised name.
						this.session.handler.obtainMessage(
								11, serialNo)
								.sendToTarget();
						String firmWareInfoHex = HexUtil
								.bytesToHexUpper(firmwareInfo);
						if (firmWareInfoHex == null)
						{
							this.session.device.disconnect();
							this.session.handler
									.obtainMessage(
											9)
									.sendToTarget();
						}
						else
						{
							this.session.handler.obtainMessage(
									12,
									firmWareInfoHex).sendToTarget();
							this.session.handler.obtainMessage(
									14,
									this.session.advertisedName)
									.sendToTarget();
							this.session.running = false;
							// Does not return; the thread keeps serving its looper until the
							// looper is quit.
							Looper.loop();
						}
					}
				}
			}
		}
		catch (Exception localException)
		{
			// A failed firmware read ends the connect as a rejected reader.
			this.session.running = false;
			this.session.handler.obtainMessage(9).sendToTarget();
		}
	}
}
