/*
 * Calls powerOff on the manager's link in the background and prints any exception. It then posts
 * what -1, arg1 -1, arg2 -1 to callbackHandler on the main thread, whether or not powerOff failed.
 */
package com.unionpay.minipay.device;

import android.os.AsyncTask;

class PowerOffTask extends AsyncTask<Void, Void, Void> {
    final DeviceManager manager;
    PowerOffTask(DeviceManager manager) {
        this.manager = manager;
    }

    @Override
    protected Void doInBackground(Void... nothing) {
        try {
            manager.link.powerOff();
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
