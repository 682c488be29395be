/*
 * Runnable that shows the card list activity's cardListResult display string as a short toast.
 * cardListResult is read when the task runs and must be set before the task is posted.
 */
package com.unionpay.minipay.newUI.UserManage;
import android.widget.Toast;


import com.unionpay.minipay.newUI.ToastUtil;

class UserManageResetPasswordCardlistToastTask implements Runnable
{
	final UserManageResetPasswordCardlistActivity activity;
	
	UserManageResetPasswordCardlistToastTask(UserManageResetPasswordCardlistActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
    	ToastUtil.showToast(activity, activity.cardListResult.getDisplayString(), Toast.LENGTH_SHORT);
	}
}
