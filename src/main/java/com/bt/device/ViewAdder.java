package com.bt.device;

import android.view.WindowManager;

/**
 * Shows the PIN keypad of a VpnChannelHelper over the screen.
 */
class ViewAdder implements Runnable {
    final VpnChannelHelper helper;

    ViewAdder(VpnChannelHelper helper) {
        this.helper = helper;
    }

    public void run() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(-1, -1, 1000, 8, 1);
        params.gravity = 80;
        helper.windowManager.addView(helper.inputView, params);
    }
}
