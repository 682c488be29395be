/*
 * Disconnects the session's reader on a new thread, posts message 13 to the session's handler, and
 * then keeps the thread in a looper.
 */
package com.unionpay.minipay.device;

import android.os.Looper;

class DisconnectRunnable implements Runnable
{
	final BleSession session;

	DisconnectRunnable(BleSession aOwner)
	{
		this.session = aOwner;
	}

	@Override
	public void run()
	{
		Looper.prepare();
		this.session.device.disconnect();
		this.session.handler.obtainMessage(13)
				.sendToTarget();
		Looper.loop();
	}
}
