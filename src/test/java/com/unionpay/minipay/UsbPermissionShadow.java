/*
 * Replaces UsbManager.requestPermission so that the app's permission requests are only recorded by
 * device name, not answered. Each request keeps its PendingIntent for a later step to fire. reset
 * clears the recorded requests together with the base shadow's state.
 */
package com.unionpay.minipay;

import android.app.PendingIntent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowUsbManager;

/**
 * Host plumbing: Android's USB permission dialog. The app's requests wait here until the user
 * answers them (AppDriver.allowUsb).
 */
@Implements(UsbManager.class)
public class UsbPermissionShadow extends ShadowUsbManager {

    static final Map<String, PendingIntent> asked = new ConcurrentHashMap<>();

    @Implementation
    protected void requestPermission(UsbDevice device, PendingIntent answer) {
        // Keyed by device name, so a repeated request for the same device keeps only the newest
        // answer.
        asked.put(device.getDeviceName(), answer);
    }

    @Resetter
    public static void reset() {
        ShadowUsbManager.reset();
        asked.clear();
    }
}
