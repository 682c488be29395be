/*
 * A Runnable that adds the helper's inputView to the helper's windowManager as a full-screen panel
 * anchored at the bottom.
 */
package com.bt.device;

import android.graphics.PixelFormat;
import android.view.Gravity;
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
        // The panel fills the screen in both directions. FLAG_NOT_FOCUSABLE keeps key input focus
        // out of this window. Adding a view that is already attached throws IllegalStateException,
        // so run must not be called twice unless the view is removed in between.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
        params.gravity = Gravity.BOTTOM;
        helper.windowManager.addView(helper.inputView, params);
    }
}
