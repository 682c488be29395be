package com.unionpay.vpnpay;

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
    WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(-1, -1, 1000, 8, 1);
    localLayoutParams.gravity = 80;
    this.session.windowManager.addView(this.session.keyboardView, localLayoutParams);
  }
}
