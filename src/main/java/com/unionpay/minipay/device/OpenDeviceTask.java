/*
 * Calls powerOn on the manager's link on a background thread, passing the first UsbDevice given to
 * execute. On the main thread it then either appends the exception to errorLog or posts what -1,
 * arg1 1, arg2 -1 to callbackHandler.
 */
package com.unionpay.minipay.device;

import android.hardware.usb.UsbDevice;
import android.os.AsyncTask;

import com.unionpay.minipay.newUI.AppLogger;

class OpenDeviceTask extends AsyncTask<UsbDevice, Void, Exception> {
    final DeviceManager manager;

    OpenDeviceTask(DeviceManager manager) {
        this.manager = manager;
    }

    @Override
    protected Exception doInBackground(UsbDevice... devices) {
        Exception rv = null;
        try {
            AppLogger.info("open device", devices[0].toString());
            // Success means only that powerOn did not throw; its int result does not change which
            // message is posted.
            manager.link.powerOn(devices[0]);
        } catch (Exception e) {
            rv = e;
        }
        return rv;
    }

    @Override
    protected void onPostExecute(Exception result) {
        if (result != null) {
            manager.errorLog.append(result.toString() + "\n");
            AppLogger.debug("MinipayDevice", "open device result:" + result.toString());
        } else {
            AppLogger.info("MinipayDevice", "open device successful.");
            manager.callbackHandler.obtainMessage(-1,1,-1).sendToTarget();
        }
    }

}
