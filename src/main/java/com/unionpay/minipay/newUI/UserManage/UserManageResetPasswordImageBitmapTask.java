/*
 * Runnable that puts the activity's current checkcodeBitmap into the check code image view. The
 * field is read at run time, so the last bitmap stored before the task runs is the one shown.
 */
package com.unionpay.minipay.newUI.UserManage;

class UserManageResetPasswordImageBitmapTask implements Runnable
{
	final UserManageResetPasswordImageActivity activity;
	
	UserManageResetPasswordImageBitmapTask(UserManageResetPasswordImageActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
		activity.checkcodeImage.setImageBitmap(activity.checkcodeBitmap);
	}
}
