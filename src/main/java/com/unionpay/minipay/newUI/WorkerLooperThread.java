/*
 * Background thread that prepares a Looper, publishes a WorkerHandler as the activity's
 * keyHandler, and processes its messages until that handler quits the loop.
 */
package com.unionpay.minipay.newUI;

import android.os.Looper;

class WorkerLooperThread extends Thread {

    final HomeActivity activity;

    WorkerLooperThread(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Looper.prepare();// 为此线程创建一个消息队列
        activity.keyHandler = new WorkerHandler(this);
        Looper.loop();// 运行消息队列中的消息
    }

}
