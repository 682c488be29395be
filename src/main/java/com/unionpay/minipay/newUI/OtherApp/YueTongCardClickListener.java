/*
 * Click handler for the card screen. The back button finishes the activity, and the load button
 * starts a "validate" round through submitCharge.
 */
package com.unionpay.minipay.newUI.OtherApp;

import android.view.View;

import com.unionpay.minipay.app.R;

class YueTongCardClickListener
  implements View.OnClickListener
{
  final YueTongCardActivity activity;

  YueTongCardClickListener(YueTongCardActivity paramYueTongCardActivity)
  {
    this.activity = paramYueTongCardActivity;
  }

  public void onClick(View paramView)
  {
    switch (paramView.getId())
    {
    default:
      return;
    case R.id.btn_activity_header_back:
      this.activity.finish();
      return;
    // No body here, so control leaves the switch and runs the two statements below. Every other id
    // has already returned.
    case R.id.tv_yuetongcard_activity_load:
    }
    this.activity.opType = "validate";
    this.activity.submitCharge();
  }
}
