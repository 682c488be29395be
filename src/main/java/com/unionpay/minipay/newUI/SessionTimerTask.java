/*
 * Per-minute tick that counts the session down and, once remaining drops below zero, stops the
 * timer and posts message 99 to the handler.
 */
package com.unionpay.minipay.newUI;

import android.os.Message;

import java.util.TimerTask;

class SessionTimerTask extends java.util.TimerTask {

  final SessionTimer sessionTimer;

  SessionTimerTask(SessionTimer sessionTimer) {
    this.sessionTimer = sessionTimer;
  }

  @Override
  public void run() {
    Message msg = new Message();
    msg.what = 99;
    // Post-decrement: arg1 gets the old value, e.g. 0, while remaining becomes -1, which triggers
    // expiry on the 31st tick, about 30 minutes after start.
    msg.arg1 = sessionTimer.remaining--;
    if (sessionTimer.remaining >= 0)// 在session过期前
    {

      AppLogger.info("timer", "" + sessionTimer.remaining);
    } else// 在session过期的时候，强制前端切换到登入界面
    {
      sessionTimer.stop();
      sessionTimer.handler.sendMessage(msg);// 通过handler发送message到主thread
    }
  }
}
