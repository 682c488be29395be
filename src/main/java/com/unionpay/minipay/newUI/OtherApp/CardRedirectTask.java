/*
 * Runnable that acts only on action code 16, opening the card screen when the application holds a
 * portal user id and the user management screen when it does not. Any other action code does
 * nothing.
 */
package com.unionpay.minipay.newUI.OtherApp;

import android.content.Intent;

import com.unionpay.minipay.newUI.UserManage.UserManageActivity;

class CardRedirectTask implements Runnable
{
  private final int action;
  final OtherAppActivity activity;

  CardRedirectTask(OtherAppActivity paramOtherAppActivity, int paramInt)
  {
    this.activity = paramOtherAppActivity;
    this.action = paramInt;
  }

  public void run()
  {
    switch (action)
    {
    default:
      return;
    case 16:
      // A null portal user id sends the user to sign in first. Each branch stores its Intent in
      // the activity's shared intent field before starting it.
      if (this.activity.app.getPortalUserId() == null)
      {
        this.activity.intent = new Intent(this.activity, UserManageActivity.class);
        this.activity.startActivity(this.activity.intent);
        return;
      }
      this.activity.intent = new Intent(this.activity, YueTongCardActivity.class);
      this.activity.startActivity(this.activity.intent);
      return;
    }
  }
}
