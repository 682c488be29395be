/*
 * Dialog button handler that finishes the session's current activity; configure uses it when given
 * an unknown connection mode.
 */
package com.unionpay.vpnpay;

import android.content.DialogInterface;

class FinishOnClickListener
  implements DialogInterface.OnClickListener
{
  final MiniPayVpnSession session;

  FinishOnClickListener(MiniPayVpnSession paramMiniPayVpnSession)
  {
    this.session = paramMiniPayVpnSession;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.session.activity.finish();
  }
}
