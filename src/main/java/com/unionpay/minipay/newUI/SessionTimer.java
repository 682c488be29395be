/*
 * Session idle countdown: a Timer fires every minute and its task counts remaining down from 30,
 * so expiry comes about 30 minutes after the last start. Calling a start method while running only
 * refills remaining; stop cancels the timer and refills it too.
 */
package com.unionpay.minipay.newUI;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class SessionTimer {

  private Timer timer;

  private TimerTask timerTask;

  Handler handler;

  private final int maxCount = 30;// 会话超时时间30分钟

  private final int periodMillis = 1000 * 60;// 计时周期

  private Boolean running = false;

  /**
   * Shared with the timer task, which decrements it from the Timer's own thread.
   */
  int remaining = maxCount;

  public SessionTimer(Handler handler) {
    this.handler = handler;
  }

  final void stop() {
    timer.cancel();// 清除计时器，本次计时结束
    running = false;
    remaining = maxCount;
  }

  public void startIfLoggedIn() {
    // Starts only when the application reports isLoggedIn.
    if (CommonApplication.getInstance().isLoggedIn()) {
      if (running) {
        remaining = maxCount;
      } else {
        timer = new Timer();
        timerTask = new SessionTimerTask(this);
        timer.schedule(timerTask, 0, periodMillis);
        running = true;
      }
    }

  }

  public void start() {
    if (running) {
      remaining = maxCount;
    } else {
      timer = new Timer();
      timerTask = new CountdownTask(this);
      timer.schedule(timerTask, 0, periodMillis);
      running = true;
    }
  }
}
