/*
 * Handles messages on the MessageLooperThread queue: code 1 waits for a USB device and reports it,
 * code 2 forwards message 12 to scanHandler, and code 4 ends the loop.
 */
package com.unionpay.minipay.newUI;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class TaskLooperHandler extends Handler {
    final MessageLooperThread thread;

    TaskLooperHandler(MessageLooperThread thread) {
        this.thread = thread;
    }

    @Override
    public void handleMessage(Message msg) {
        // process incoming messages here
        if (thread.activity.debugLog)
            AppLogger.debug(thread.activity.logTag, "LooperThread" + msg.what);
        switch (msg.what) {
        case 1:
            // Polls checkUsbDevices once a second and blocks this thread until it returns true, so
            // later messages queue behind; an interrupted sleep is printed and polling continues.
            // Message 11 then tells scanHandler a device was found.
            do {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (!thread.activity.checkUsbDevices()); // 检测USB设备

            // 检测到USB设备
            thread.activity.scanHandler.sendEmptyMessage(11);
            break;

        case 2:
            // TASK 1
            if (thread.activity.debugLog)
                AppLogger.info(thread.activity.logTag, "[ZH_TID:"  + Thread.currentThread().getId()+"] Get TASK_1");
            thread.activity.scanHandler.sendEmptyMessage(12);
            break;


        case 4:
            // TASK END
            if (thread.activity.debugLog)
                AppLogger.info(thread.activity.logTag, "[ZH_TID:"  + Thread.currentThread().getId()+"] Get TASK_END");
            // Quitting the Looper makes Looper.loop return, which ends MessageLooperThread.run.
            Looper.myLooper().quit();// 退出消息循环
            Looper.myLooper().quit();// 退出消息循环
            break;
        }
        // The base Handler.handleMessage does nothing, so unknown codes are simply ignored.
        super.handleMessage(msg);
    }

}
