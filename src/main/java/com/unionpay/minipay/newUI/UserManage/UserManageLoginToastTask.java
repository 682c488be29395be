/*
 * Runnable that shows the login activity's loginResult display string as a short toast. The field
 * is read when the task runs, so it must be set before the task is posted.
 */
package com.unionpay.minipay.newUI.UserManage;
import android.widget.Toast;


import com.unionpay.minipay.newUI.ToastUtil;

class UserManageLoginToastTask implements Runnable
{
	final UserManageLoginActivity activity;
	
	UserManageLoginToastTask(UserManageLoginActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run() 
	{
		ToastUtil.showToast(activity, activity.loginResult.getDisplayString(), Toast.LENGTH_SHORT);
	}
}
