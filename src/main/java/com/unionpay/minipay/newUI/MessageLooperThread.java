/*
 * Background thread that owns a message queue and publishes its TaskLooperHandler as the
 * activity's bluetoothHandler, which sendMessage then posts empty messages to.
 */
package com.unionpay.minipay.newUI;

import android.os.Looper;

class MessageLooperThread extends Thread {
    final HomeActivity activity;

    MessageLooperThread(HomeActivity activity) {
        this.activity = activity;
    }

    /**
     * Needs run to have assigned bluetoothHandler first, since the message goes to whatever that
     * field holds.
     */
    public void sendMessage(int what) {
        if (activity.debugLog) AppLogger.debug(activity.logTag, "sendmessge" + what);
        activity.bluetoothHandler.sendEmptyMessage(what);
    }

    @Override
    public void run() {
        Looper.prepare();// 为此线程创建一个消息队列
        activity.bluetoothHandler = new TaskLooperHandler(this);
        Looper.loop();// 运行消息队列中的消息
    }
}
