/*
 * Main-thread handler that turns terminal and transaction messages into changes on the card
 * screen. What 66 carries terminal prompts, shown in the activity's dialog or its manager. What 16
 * carries transaction progress and results, keyed by arg1. Results are read against the activity's
 * opType: a "validate" round saves statusText and then opens the charge dialog, while a "charge"
 * round saves pendingAmount and then shows the result. Failures close the manager and call
 * showFailure.
 */
package com.unionpay.minipay.newUI.OtherApp;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.unionpay.minipay.app.R;
import com.unionpay.minipay.newUI.AppLogger;
import com.unionpay.minipay.newUI.ToastUtil;

class YueTongCardHandler extends Handler
{
  final YueTongCardActivity activity;

  YueTongCardHandler(YueTongCardActivity paramYueTongCardActivity)
  {
    this.activity = paramYueTongCardActivity;
  }

  public void handleMessage(Message paramMessage)
  {
    // Messages that arrive after the activity stops being active are dropped, so late replies
    // never touch its views.
    if (!this.activity.active)
      return;
    switch (paramMessage.what)
    {
    default:
      return;
    // What 66: arg1 picks how the prompt string in obj is shown.
    case 66:
      switch (paramMessage.arg1)
      {
      // Codes 0 and 1 go to the manager's message area rather than the dialog.
      case 0:
      case 1:
        this.activity.manager.showMessage((String)paramMessage.obj);
        return;
      // Codes 11 to 15 all set the terminal icon, put obj in the dialog and show it. They differ
      // only in whether the icon or the message is set first.
      case 14:
        this.activity.logoView.setImageResource(R.drawable.terminal);
        this.activity.dialog.setMessage((String)paramMessage.obj);
        this.activity.dialog.show();
        return;
      case 15:
        this.activity.dialog.setMessage((String)paramMessage.obj);
        this.activity.logoView.setImageResource(R.drawable.terminal);
        this.activity.dialog.show();
        return;
      case 13:
        this.activity.logoView.setImageResource(R.drawable.terminal);
        this.activity.dialog.setMessage((String)paramMessage.obj);
        this.activity.dialog.show();
        return;
      case 12:
        this.activity.logoView.setImageResource(R.drawable.terminal);
        this.activity.dialog.setMessage((String)paramMessage.obj);
        this.activity.dialog.show();
        return;
      case 11:
        this.activity.logoView.setImageResource(R.drawable.terminal);
        this.activity.dialog.setMessage((String)paramMessage.obj);
        this.activity.dialog.show();
        return;
      case 2:
        this.activity.dialog.dismiss();
        break;
      }
      // every other terminal prompt, and case 2 once more, closes the dialog
      this.activity.dialog.dismiss();
      return;
    // What 16: transaction events. Any arg1 without a case, a null obj for code 3, or an opType
    // other than the two expected reaches the final return and changes nothing.
    case 16:
      switch (paramMessage.arg1)
      {
      default:
        break;
      case -2:
        this.activity.manager.showMessage(this.activity.getString(R.string.msg_txn_icc_not_detect));
        this.activity.showFailure(this.activity.getString(R.string.msg_txn_icc_not_detect));
        return;
      case -1:
        this.activity.manager.showMessage(this.activity.getString(R.string.msg_device_abnormal));
        this.activity.manager.close();
        this.activity.showFailure(this.activity.getString(R.string.msg_device_abnormal));
        return;
      // Code 0 means success. Its effect depends on opType, which the click handler or the charge
      // confirmation sets before submitCharge.
      case 0:
        if (this.activity.opType.equals("validate"))
        {
          this.activity.manager.close();
          // statusText is set only by code 4 during a "validate" round, so that message has to
          // come before this one or the dialog gets a stale or null value.
          this.activity.showChargeDialog(this.activity.statusText);
          return;
        }
        if (this.activity.opType.equals("charge"))
        {
          this.activity.manager.showMessage(this.activity.getString(R.string.msg_yuetong_txn_end));
          this.activity.manager.showMessage("交易成功，请在终端查看粤通卡余额");
          this.activity.manager.close();
          AppLogger.info("transaction_success", "交易成功，请在终端查看粤通卡余额");
          // pendingAmount is filled by code 4 during a "charge" round.
          this.activity.showChargeResult(this.activity.pendingAmount);
          ToastUtil.showToast(this.activity, "粤通卡充值成功", Toast.LENGTH_LONG);
          return;
        }
        break;
      case 1:
        this.activity.manager.showMessage(this.activity.getString(R.string.msg_yuetong_txn_begin));
        return;
      case 2:
        this.activity.manager.showMessage(this.activity.getString(R.string.msg_txn_icc_detect));
        return;
      case 3:
        if (paramMessage.obj == null)
          break;
        this.activity.manager.showMessage((String)paramMessage.obj);
        return;
      // Code 4 carries a value in obj. Where it goes depends on the current round: statusText for
      // "validate", pendingAmount for "charge".
      case 4:
        if ("validate".equals(this.activity.opType))
        {
          this.activity.statusText = ((String)paramMessage.obj);
          return;
        }
        if (!"charge".equals(this.activity.opType))
          break;
        this.activity.pendingAmount = ((String)paramMessage.obj);
        return;
      // Code 5 only records obj in lastAmount, with no visible change.
      case 5:
        this.activity.lastAmount = ((String)paramMessage.obj);
        return;
      // Both codes get the same VPN-unreachable handling: log, show, close the manager, then
      // report the failure.
      case 90000:
      case 90001:
        AppLogger.error("channel", "VPN not reachable!");
        this.activity.manager.showMessage(this.activity.getString(R.string.msg_vpn_not_reachable));
        this.activity.manager.close();
        this.activity.showFailure(this.activity.getString(R.string.msg_vpn_not_reachable));
        return;
      case 90002:
        this.activity.manager.showMessage(this.activity.getString(R.string.msg_vpn_sec_channel_failure));
        this.activity.manager.close();
        this.activity.showFailure(this.activity.getString(R.string.msg_vpn_sec_channel_failure));
        return;
      // Here the numeric code is taken from arg2 rather than arg1, and it is turned into text by
      // the application with a second argument of 16. That text is then shown, logged and
      // reported.
      case 90003:
      case 9003:
        int str = paramMessage.arg2;
        String msgError = this.activity.app.getErrorMessage(str, 16);
        this.activity.manager.showMessage(msgError);
        AppLogger.info("term_return_code", msgError);
        this.activity.manager.close();
        this.activity.showFailure(msgError);
        return;
      }
      return;
    }
  }
}
