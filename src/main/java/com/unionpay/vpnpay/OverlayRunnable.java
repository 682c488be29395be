/*
 * Adds the session's prepared keyboard view to the window as a full-size, non-focusable panel at
 * the bottom. It must run on the UI thread, which is why showSecureKeyboard posts it with
 * runOnUiThread.
 */
package com.unionpay.vpnpay;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

class OverlayRunnable
  implements Runnable
{
  final MiniPayVpnSession session;

  OverlayRunnable(MiniPayVpnSession paramMiniPayVpnSession)
  {
    this.session = paramMiniPayVpnSession;
  }

  public void run()
  {
    WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
    localLayoutParams.gravity = Gravity.BOTTOM;
    // keyboardView must already have been set by showSecureKeyboard.
    this.session.windowManager.addView(this.session.keyboardView, localLayoutParams);
  }
}
