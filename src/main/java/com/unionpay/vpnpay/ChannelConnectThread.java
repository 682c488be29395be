/*
 * Opens the secure channel for a trade on its own thread once the session's security setup is
 * done. It records how long the connect took and posts either a failure or, if a status message is
 * pending, that status to the session handler.
 */
package com.unionpay.vpnpay;

import android.os.Looper;
import android.util.Log;

import java.util.Date;

class ChannelConnectThread extends Thread
{
  final MiniPayVpnSession session;

  ChannelConnectThread(MiniPayVpnSession session)
  {
	  this.session = session;
  }

  public void run()
  {
    Looper.prepare();
    int result;
    try
    {
      // Polls every 100 ms, with no time limit, until SecurityInitThread sets initialized.
      while (!this.session.initialized)
        Thread.sleep(100L);
      Date beginDate = new Date(System.currentTimeMillis());
      result = this.session.securityChannel.nfcConnect(this.session.host, Integer.parseInt(this.session.port));
      Date endDate = new Date(System.currentTimeMillis());
      session.startTime = new Date(System.currentTimeMillis());
      session.connectMillis = endDate.getTime() - beginDate.getTime();
      Log.i("timecheck", "安全通道建立:"+String.valueOf(session.connectMillis));
    }
    catch (Exception localException)
    {
    	// Any exception, including a port string that Integer.parseInt rejects, ends the thread
    	// with the same failure message as a nonzero result.
    	session.handler.obtainMessage(-2147483648, session.buildResultJson(36866, -1, "安全通道初始化失败", null)).sendToTarget();
    	return;
    }
    if (result != 0)
    {
      session.handler.obtainMessage(-2147483648, session.buildResultJson(36866, -1, "安全通道初始化失败", null)).sendToTarget();
    }
    else
    {
      // Setting this lets TransactionThread.runProtocol stop polling and send its first record.
      session.channelReady = true;
      if (this.session.pendingMessage)
        session.handler.obtainMessage(-2147483648, session.buildResultJson(36865, 3, session.statusMessage, null)).sendToTarget();
      Looper.loop();
    }
  }
}
