/*
 * Runnable that shows registerResult's display string as a short toast and then finishes the
 * register activity. The toast is raised first, so the message outlives the closed screen.
 */
package com.unionpay.minipay.newUI.UserManage;
import android.widget.Toast;


import com.unionpay.minipay.newUI.ToastUtil;

class UserManageRegisterSuccessTask implements Runnable
{
	final UserManageRegisterActivity activity;
	
	UserManageRegisterSuccessTask(UserManageRegisterActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run() 
	{
		ToastUtil.showToast(activity, activity.registerResult.getDisplayString(), Toast.LENGTH_SHORT);
		activity.finish();
	}
}
