/*
 * Timer tick that counts owner.remaining down; once it drops below zero, it stops the timer and
 * sends message 99 to owner.handler.
 */
package com.unionpay.minipay.newUI;

import android.os.Message;

import java.util.TimerTask;

class CountdownTask extends TimerTask
{
    final SessionTimer owner;

    CountdownTask (SessionTimer timer) {
        super ();
        this.owner = timer;
    }

    @Override
    public void run () {
        Message msg = new Message ();
        msg.what = 99;

        // Post-decrement: with remaining 0, arg1 gets 0, remaining becomes -1 and the message
        // fires; starting from N, it fires on tick N+1.
        msg.arg1 = owner.remaining--;
        if (owner.remaining >= 0) {
            AppLogger.info ("timer", "" + owner.remaining);
        } else {
            owner.stop ();
            owner.handler.sendMessage (msg);
        }
    }
}
