/*
 * Routes device-layer messages: most codes are re-posted unchanged to the UI handler, code 66
 * progress statuses get display text, and code -1 events update the application's connection
 * state. For a Bluetooth link (arg1 61, arg2 3) it powers on the card manager and reads the device
 * number. On success it records the reader as the active card device and notifies both the main
 * and UI handlers with code 3; every failure posts 33 to the UI handler.
 */
package com.unionpay.minipay.newUI;

import android.os.Handler;
import android.os.Message;


class DeviceMessageHandler extends Handler
{
    final CommonApplication app;

    DeviceMessageHandler (CommonApplication app) {
        super ();
        this.app = app;
    }

	/**
	 * 处理底层消息的反馈
	 */
    @Override
    public void handleMessage (Message msg) {
        switch (msg.what) {
        case 3: case 4: case 5: case 9: case 16:
            // A fresh message is obtained instead of re-sending msg, because Android rejects
            // sending a message that is still being delivered.
            app.uiHandler.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj).sendToTarget();
            break;

        case 66:
            // Sub-statuses not listed below are dropped; 255 appends arg2 to its text, so arg2 2
            // gives text ending in 2.
            switch (msg.arg1)
            {
                case 0: // 连接服务器
                    msg.obj = "正在连接服务器,请稍候...";
                    app.uiHandler.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj).sendToTarget();
                    break;
                case 1: // 正在处理交易
                    msg.obj = "交易正在处理，请注意终端提示...";
                    app.uiHandler.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj).sendToTarget();
                    break;
                case 255: // 连接错误
                    msg.obj = "安全通道连接失败...重试:" + msg.arg2;
                    app.uiHandler.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj).sendToTarget();
                    break;

                case 2: case 11: case 12:case 13:case 14:case 15:
                    app.uiHandler.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj).sendToTarget();
                    break;
            }
            break;

        case -1:
            switch (msg.arg1)
            {
                // Both flags are reset before the main handler and the listener are told with code
                // 1.
                case -1:
                    app.online =false;
                    app.testMode = false;
                    app.mainHandler.obtainMessage (1).sendToTarget ();
                    app.listener.sendMessage (1);
                    break;
                case 1: // 读取终端序列号
                    // online becomes true only when a serial is read, while the build code is set
                    // to 1600 either way.
                    app.sessionToken = app.cardDevice.readSerialNo ();
                    if (app.sessionToken != null) {
                        app.mainHandler.obtainMessage (2).sendToTarget ();
                        app.online = true;
                    }
                    app.setBuildCode ("1600");
                    AppLogger.info ("termId", "minipay device serial number:" + app.sessionToken);
                    break;
                case 61: //蓝牙连接完成
                    switch (msg.arg2)
                    {
                        case 0x03:
                            int returnCode = -1;
                            try {
                                // powerOn gets null. An exception posts 33 and returns at once,
                                // and a negative code posts 33 and breaks; both leave the
                                // application state unchanged.
                                returnCode = app.cardManager.powerOn (null);
                            } catch (Exception e) {
                                e.printStackTrace ();
                                AppLogger.error ("bt connect", "Exception occurred while connect BT device:" + e.getMessage ());
                                app.uiHandler.obtainMessage (33).sendToTarget ();
                                return ;
                            }
                            if (returnCode < 0) {
                                app.uiHandler.obtainMessage (33).sendToTarget ();
                                break;
                            }
                            String macAddress = app.cardManager.readDeviceNo();
                            // Only a non-null device number marks the link usable: link mode 3,
                            // ready true, both link flags false, and the number stored as the
                            // session token.
                            if (macAddress != null) {
                                app.cardDevice.setLinkMode (3, app.cardManager);
                                app.setReady (true);
                                app.setBleSessionLinked(false);
                                app.setLeManagerLinked(false);
                                app.setSessionToken (macAddress);
                                app.setCardDevice(app.cardDevice);

                                AppLogger.info ("bt connect", "蓝牙设备已连接");
                                app.setTerminalName(app.selectedDevice);
                                app.setBuildCode ("1602");
                                app.mainHandler.obtainMessage(3).sendToTarget ();
                                app.uiHandler.obtainMessage (3).sendToTarget ();
                            } else {
                                app.uiHandler.obtainMessage (33).sendToTarget ();
                            }
                            break;
                    }
                    break;
            }
            break;
        }

    }
}
