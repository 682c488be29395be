/*
 * AsyncTask form of a DeviceManager transaction. It posts a start message, reads the serial, calls
 * connectAndTransact and posts the error code with the helper's state. Exceptions and a missing
 * serial come back as the task result and are appended to manager.errorLog on the main thread.
 */
package com.unionpay.minipay.device;

import android.os.AsyncTask;

import com.unionpay.minipay.newUI.AppLogger;

class OnlineTxnTask extends AsyncTask<Void, Void, Exception> {
    DeviceManager manager;

    @Override
    protected Exception doInBackground(Void... nothing) {
        Exception rv = null;
        // arg1 is 1 at the start and -1 when no serial was read; otherwise arg1 is
        // connectAndTransact's code and arg2 is getState.
        manager.callbackHandler.obtainMessage(manager.txnType,1,-1).sendToTarget();
        String deviceNo = manager.readSerialNo();

        if (deviceNo == null) {
            manager.callbackHandler.obtainMessage(manager.txnType, -1, -1).sendToTarget();
            rv = new Exception("Device error occur while process onlie txn!");
        } else {
            int errorCode;
            int state;
            try {
                errorCode = manager.terminal.connectAndTransact(manager.txnType, manager.txnData);
                state = manager.terminal.getState();
                AppLogger.debug("ERRORCODE", "" + errorCode);
                manager.callbackHandler.obtainMessage(manager.txnType, errorCode, state).sendToTarget();
            } catch (Exception e) {
                // No result message is posted when the transaction throws; only onPostExecute sees
                // the exception.
                rv = e;
            }
        }
        return rv;
    }

    @Override
    protected void onPostExecute(Exception result)
    {
        if (result != null) {
            manager.errorLog.append(result.toString() + "\n");
            AppLogger.debug("MinipayDevice", "txn result:" + result.toString());
        } else {
            AppLogger.info("MinipayDevice", "txn end, please check result.");
        }
    }
}
