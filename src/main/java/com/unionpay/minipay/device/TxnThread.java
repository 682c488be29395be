/*
 * Thread that runs one DeviceManager transaction with the txnType and txnData that startTxn set.
 * Each step is posted to callbackHandler with what set to txnType: arg1 is 1 at the start, -1 when
 * no serial is read, and otherwise connectAndTransact's code with getState in arg2.
 */
package com.unionpay.minipay.device;

import com.unionpay.minipay.newUI.AppConfig;
import com.unionpay.minipay.newUI.AppLogger;

class TxnThread extends Thread {
    final DeviceManager manager;
    TxnThread(DeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            synchronized (this) {
                manager.callbackHandler.obtainMessage(manager.txnType, 1, -1).sendToTarget();
                // readSerialNo also stores the session key, and its null result covers both a
                // short reply and any exception on the link.
                String deviceNo = manager.readSerialNo();

                if (deviceNo == null) {
                    manager.callbackHandler.obtainMessage(manager.txnType, -1, -1).sendToTarget();
                } else {
                    int errorCode;
                    int state;
                    try {
                        // If the transaction throws, the result is posted as the failure
                        // connectAndTransact reports for an exception.
                        errorCode = manager.terminal.connectAndTransact(manager.txnType, manager.txnData);
                        state = manager.terminal.getState();
                        AppLogger.debug("ERRORCODE", "" + errorCode);
                        manager.callbackHandler.obtainMessage(manager.txnType, errorCode, state).sendToTarget();
                    } catch (Exception e) {
                        AppLogger.debug("ONLIEN TRANS", "交易异常");
                        e.printStackTrace();
                        // arg2 comes from a second call to getState. If that call also throws, the
                        // outer catch only logs and no result message is posted.
                        manager.callbackHandler.obtainMessage(manager.txnType, AppConfig.resultChannelException, manager.terminal.getState()).sendToTarget();
                    }
                }
            }
        }catch(Exception e){
            AppLogger.error("ONLINE","联机交易异常");
        }
    }
}
