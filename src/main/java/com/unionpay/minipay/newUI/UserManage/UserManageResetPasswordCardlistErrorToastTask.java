/*
 * Runnable that shows the card list activity's cardCheckResult display string as a short toast.
 * The field is read when the task runs, so it must be set before the task is posted.
 */
package com.unionpay.minipay.newUI.UserManage;
import android.widget.Toast;


import com.unionpay.minipay.newUI.ToastUtil;

class UserManageResetPasswordCardlistErrorToastTask implements Runnable
{
	final UserManageResetPasswordCardlistActivity activity;
	
	UserManageResetPasswordCardlistErrorToastTask(UserManageResetPasswordCardlistActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
		ToastUtil.showToast(activity, activity.cardCheckResult.getDisplayString(), Toast.LENGTH_SHORT);
	}
}
