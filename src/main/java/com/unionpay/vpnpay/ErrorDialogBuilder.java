/*
 * Dialog builder that keeps a reference to the session and adds nothing to the base builder.
 */
package com.unionpay.vpnpay;

import android.app.AlertDialog;
import android.content.Context;

class ErrorDialogBuilder extends AlertDialog.Builder
{
  final MiniPayVpnSession session;

  ErrorDialogBuilder(MiniPayVpnSession paramMiniPayVpnSession, Context paramContext)
  {
    super(paramContext);
    this.session = paramMiniPayVpnSession;
  }
}
