/*
 * Click handler for the layout chooser. It writes the choice to the application's lrTheme flag and
 * swaps the labels and backgrounds of the two buttons, so that exactly one reads as in use.
 */
package com.unionpay.minipay.newUI.SetupManage;

import android.view.View;

import com.unionpay.minipay.app.R;

class SetupInterfaceClickListener
  implements View.OnClickListener
{
  final SetupManageInterfaceActivity activity;

  SetupInterfaceClickListener(SetupManageInterfaceActivity paramSetupManageInterfaceActivity)
  {
    this.activity = paramSetupManageInterfaceActivity;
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
    case R.id.tv_setup_manage_interface_lr:
      // The flag changes in memory only. The owning activity writes it to preferences when it
      // stops.
      this.activity.app.setLrTheme(true);
      this.activity.lrButton.setText(R.string.using);
      this.activity.lrButton.setBackgroundResource(R.drawable.bg_button_normal);
      this.activity.udButton.setText(R.string.use);
      this.activity.udButton.setBackgroundResource(R.drawable.bg_submit_pressed_grey);
      return;
    // Empty case that drops out of the switch to the ud branch below. Every other path returns
    // before reaching it.
    case R.id.tv_setup_manage_interface_ud:
    }
    this.activity.app.setLrTheme(false);
    this.activity.udButton.setText(R.string.using);
    this.activity.udButton.setBackgroundResource(R.drawable.bg_button_normal);
    this.activity.lrButton.setText(R.string.use);
    this.activity.lrButton.setBackgroundResource(R.drawable.bg_submit_pressed_grey);
  }
}
