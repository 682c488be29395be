/*
 * Routes clicks from the settings menu. The back button finishes the screen, the interface and
 * version rows open their sub-screens, and the other three rows only show a short placeholder
 * toast.
 */
package com.unionpay.minipay.newUI.SetupManage;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.unionpay.minipay.app.R;
import com.unionpay.minipay.newUI.ToastUtil;

class SetupManageClickListener
  implements View.OnClickListener
{
  final SetupManageActivity activity;

  SetupManageClickListener(SetupManageActivity paramSetupManageActivity)
  {
    this.activity = paramSetupManageActivity;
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
    case R.id.ll_setup_activity_interface:
      // The Intent goes into the activity's intent field before it is started.
      this.activity.intent = new Intent(this.activity, SetupManageInterfaceActivity.class);

      this.activity.startActivity(this.activity.intent);
      return;
    case R.id.ll_setup_activity_version:
      this.activity.intent = new Intent(this.activity, SetupManageVersionActivity.class);
      this.activity.startActivity(this.activity.intent);
      return;
    // The parameter, more and about rows show the same placeholder toast.
    case R.id.ll_setup_activity_param_setup:
      ToastUtil.showToast(this.activity, "敬请期待", Toast.LENGTH_SHORT);
      return;
    case R.id.ll_setup_activity_more:
      ToastUtil.showToast(this.activity, "敬请期待", Toast.LENGTH_SHORT);
      return;
    // Empty case: control leaves the switch and shows the toast below. Only this id gets there,
    // because every other path returns.
    case R.id.ll_setup_activity_about:
    }
    ToastUtil.showToast(this.activity, "敬请期待", Toast.LENGTH_SHORT);
  }
}
