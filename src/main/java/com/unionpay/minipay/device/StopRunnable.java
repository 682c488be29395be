/*
 * Disconnects the session's reader the same way DisconnectRunnable does but posts message 16, and
 * then keeps the thread in a looper.
 */
package com.unionpay.minipay.device;

import android.os.Looper;

class StopRunnable implements Runnable
{
	final BleSession session;

	StopRunnable(BleSession aOwner)
	{
		this.session = aOwner;
	}

	@Override
	public void run()
	{
		Looper.prepare();
		this.session.device.disconnect();
		this.session.handler.obtainMessage(16)
				.sendToTarget();
		Looper.loop();
	}
}
