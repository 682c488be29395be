/*
 * Logs three device event codes, 11 and 12 as info and 13 as debug; every code, logged or not,
 * then goes to the base Handler.handleMessage, which does nothing by default.
 */
package com.unionpay.minipay.newUI;

import android.os.Handler;
import android.os.Message;

class MainMessageHandler extends Handler
{
    final CommonApplication app;

    MainMessageHandler (CommonApplication app) {
        super ();
        this.app = app;
    }

    @Override
    public void handleMessage (Message msg) {
        switch (msg.what) {
            //设备插入底层反馈
        case 11:
            AppLogger.info ("mainhandler", "设备插入");
            break;

        case 12:
        	AppLogger.info ("mainhandler", "日志查询接收完成");
            break;

            //音频连接返回
        case 13: 
        	AppLogger.debug("mainhandler", "音频连接完成");
			break;

        default:
            break;
        }
        super.handleMessage (msg);
    }
}
