/*
 * Runnable that shows the register activity's registerResult display string as a short toast.
 * registerResult is read at run time, so it must already be set.
 */
package com.unionpay.minipay.newUI.UserManage;
import android.widget.Toast;


import com.unionpay.minipay.newUI.ToastUtil;

class UserManageRegisterErrorToastTask implements Runnable
{
	final UserManageRegisterActivity activity;
	
	UserManageRegisterErrorToastTask(UserManageRegisterActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run() 
	{
		ToastUtil.showToast(activity, activity.registerResult.getDisplayString(), Toast.LENGTH_SHORT);
	}
}
