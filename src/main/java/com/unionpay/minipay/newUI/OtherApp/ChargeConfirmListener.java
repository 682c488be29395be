/*
 * Positive-button handler for the charge dialog. It reads the typed amount, records it on the
 * activity, sets the operation type to "charge" and starts the charge.
 */
package com.unionpay.minipay.newUI.OtherApp;

import android.content.DialogInterface;
import android.widget.Toast;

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
    String amount = this.activity.amountInput.getText().toString();
    // On empty input it shows a toast and finishes the whole activity, so no charge is attempted.
    if (!amount.equals(""))
    {
      paramDialogInterface.dismiss();
      // The typed text gets two zeros appended, so "50" is stored as "5000".
      this.activity.chargeAt = new StringBuilder(String.valueOf(amount)).append("00").toString();
      this.activity.opType = "charge";
      this.activity.submitCharge();
      return;
    }
    ToastUtil.showToast(this.activity, "请输入充值金额", Toast.LENGTH_LONG);
    this.activity.finish();
  }
}
