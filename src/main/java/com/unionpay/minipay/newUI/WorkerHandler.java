/*
 * Handles messages on the WorkerLooperThread queue: code 2 forwards message 12 to scanHandler,
 * code 3 is only logged, and code 4 quits the loop, ending the thread's run. Other codes fall to
 * the base handler, which does nothing.
 */
package com.unionpay.minipay.newUI;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class WorkerHandler extends Handler {
    final WorkerLooperThread thread;

    WorkerHandler(WorkerLooperThread thread) {
        this.thread = thread;
    }

    @Override
    public void handleMessage(Message msg) {
        // process incoming messages here
        if (thread.activity.debugLog)
            AppLogger.debug(thread.activity.logTag, "LooperThread" + msg.what);
        switch (msg.what) {
        case 2:
            // TASK 1
            if (thread.activity.debugLog)
                AppLogger.info(thread.activity.logTag, "[ZH_TID:"  + Thread.currentThread().getId()+"] Get TASK_1");
            thread.activity.scanHandler.sendEmptyMessage(12);
            break;
        case 3:
            if (thread.activity.debugLog)
                AppLogger.debug(thread.activity.logTag, "workHandler 接收音频设备的插入消息 ");
            break;

        case 4:
            // TASK END
            if (thread.activity.debugLog)
                AppLogger.info(thread.activity.logTag, "[ZH_TID:"  + Thread.currentThread().getId()+"] Get TASK_END");
            // After quit, messages still queued are discarded and later sends to this handler are
            // not delivered.
            Looper.myLooper().quit();// 退出消息循环
            Looper.myLooper().quit();// 退出消息循环
            break;
        }
        super.handleMessage(msg);
    }

}
