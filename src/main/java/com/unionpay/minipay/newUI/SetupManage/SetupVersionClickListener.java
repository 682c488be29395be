/*
 * Click handler for the version screen that acts only on the header back button, finishing the
 * activity. Every other view id is ignored.
 */
package com.unionpay.minipay.newUI.SetupManage;

import android.view.View;

import com.unionpay.minipay.app.R;

class SetupVersionClickListener
  implements View.OnClickListener
{
  final SetupManageVersionActivity activity;

  SetupVersionClickListener(SetupManageVersionActivity paramSetupManageVersionActivity)
  {
    this.activity = paramSetupManageVersionActivity;
  }

  public void onClick(View paramView)
  {
    switch (paramView.getId())
    {
    default:
      return;
    // Empty case that drops out of the switch to the finish call below. The default path returns
    // first, so only the back button finishes the screen.
    case R.id.btn_activity_header_back:
    }
    this.activity.finish();
  }
}
