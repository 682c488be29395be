/*
 * Closes the manager's btLink on a background thread, then posts what -1, arg1 -1, arg2 -1 to
 * callbackHandler on the main thread. A failure in close is only printed, so the message is posted
 * either way.
 */
package com.unionpay.minipay.device;

import android.os.AsyncTask;

class ConnectTask extends AsyncTask<Void, Void, Void> {
    final BtDeviceManager manager;
    ConnectTask(BtDeviceManager manager) {
        this.manager = manager;
    }

    @Override
    protected Void doInBackground(Void... nothing) {
        try {
            manager.btLink.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void nothing)
    {
        manager.callbackHandler.obtainMessage(-1,-1,-1).sendToTarget();
    }
}
