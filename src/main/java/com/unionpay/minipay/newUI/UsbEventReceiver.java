/*
 * Receives USB broadcasts for HomeActivity and drives the card reader through the activity's
 * usbDeviceManager. An attach triggers a permission request; the permission result either opens
 * the reader in link mode 1 or marks the application offline and in test mode; a detach powers the
 * reader off. Every event is ignored once the application reports isReady, and attach and detach
 * are skipped while usbDeviceManagerBusy is set. Actions and reader state are appended to the
 * activity's logBuffer.
 */
package com.unionpay.minipay.newUI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

class UsbEventReceiver extends BroadcastReceiver {

    final HomeActivity activity;

    UsbEventReceiver(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Once the application is ready no USB event is handled, so an attach or detach in that
        // state changes nothing.
        if (activity.application.isReady()) {
            return;
        }
        String action = intent.getAction();
        activity.logBuffer.append("Current USB action:" + action + "\n");
        UsbDevice device = null;
        // Custom action carrying the result of a permission request; UsbManager puts the device
        // and the granted flag in its extras.
        if ("com.android.example.USB_PERMISSION".equals(action)) {
            if (activity.debugLog)
                AppLogger.info(activity.logTag, "USB Permission request...");
            // Locks on this receiver so permission handling and detach handling do not overlap on
            // the same instance.
            synchronized (this) {
                device = (UsbDevice) intent
                        .getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (intent.getBooleanExtra(
                        UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    if (device != null) {
                        // 调用openDevice激活USB
                        activity.logBuffer
                                .append(("Opening reader: "
                                        + device.getDeviceName() + "..." + ((activity.application
                                        .isOnline()) ? "reader ready"
                                        : "reader not ready")) + "\n");

                        activity.logBuffer.append("Opening reader: "
                                + device.toString() + "..." + "\n");
                        
                        // Leaves test mode before opening, sets link mode 1 with no extra
                        // argument, then opens the granted device.
                        activity.application.setTestMode(false);
                        activity.usbDeviceManager.setLinkMode(1, null);
                        activity.usbDeviceManager.openDevice(device);  
                    }
                } else {
                    if (activity.debugLog) {
                        activity.logBuffer.append("Permission denied for device "
                                + device.getDeviceName() + "\n");
                        AppLogger.debug("usb premission", "premission fail");
                    }
                    // On denial the application is marked offline and switched to test mode, the
                    // reverse of the granted path.
                    activity.application.setOnline(false);
                    activity.application.setTestMode(true);
                }
            }
        } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) { // 接收到USB
                                                                      // 设备插入广播
            if (activity.debugLog)
                AppLogger.info(activity.logTag, "USB device attached...");
            if (!activity.usbDeviceManagerBusy) {
                device = (UsbDevice) intent
                        .getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (activity.debugLog)
                    AppLogger.info(activity.logTag, "USB device:"
                            + device.toString());
                // Permission is requested only when missing; the answer arrives later through
                // activity.permissionIntent. If permission is already held, this branch opens
                // nothing.
                if (!activity.usbManager.hasPermission(device)) {
                    // 请求访问USB设备许可
                    activity.usbManager.requestPermission(device,
                            activity.permissionIntent);
                }
            }
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) { // 接收到USB设备拔出广播
            synchronized (this) {
                if (!activity.usbDeviceManagerBusy) {
                    device = (UsbDevice) intent
                            .getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (device != null) {
                        try {
                            // 关闭USB 设备
                            activity.usbDeviceManager.powerOffAsync();
                            activity.logBuffer.append(("Closing reader..." + ((activity.application
                                    .isOnline()) ? "reader ready"
                                    : "reader not ready")) + "\n");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
