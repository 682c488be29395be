/*
 * Runnable that moves from the card list screen to the commit screen, passing userName under
 * user_name. It then finishes the card list screen, so going back skips over it.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.content.Intent;

class UserManageResetPasswordCommitStartTask implements Runnable
{
	final UserManageResetPasswordCardlistActivity activity;
	
	UserManageResetPasswordCommitStartTask(UserManageResetPasswordCardlistActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		Intent intent = new Intent(activity, UserManageResetPasswordCommitActivity.class); 
		intent.putExtra("user_name", activity.userName);
		activity.startActivity(intent);
		activity.finish();
	}
}
