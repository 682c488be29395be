package com.unionpay.minipay.newUI.OtherApp;

import android.content.DialogInterface;

import com.unionpay.minipay.newUI.ToastUtil;

class ChargeConfirmListener
  implements DialogInterface.OnClickListener
{
  final YueTongCardActivity activity;

  ChargeConfirmListener(YueTongCardActivity paramYueTongCardActivity)
  {
    this.activity = paramYueTongCardActivity;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    String str = this.activity.amountInput.getText().toString();
    // Empty input shows a toast and closes the whole activity rather than only the dialog.
    if (!str.equals(""))
    {
      paramDialogInterface.dismiss();
      YueTongCardActivity localYueTongCardActivity = this.activity;
      StringBuilder localStringBuilder = new StringBuilder(String.valueOf(str));
      // Two zeros are appended to the typed text, so "50" becomes "5000".
      localYueTongCardActivity.chargeAt = localStringBuilder.append("00").toString();
      // Charge mode makes the handler's result 0 take the charge-success path.
      this.activity.opType = "charge";
      this.activity.submitCharge();
      return;
    }
    ToastUtil.showToast(this.activity, "请输入充值金额", 1);
    this.activity.finish();
  }
}
