/*
 * Runnable that first hides the register activity's keyboard and then shows a short toast with
 * checkCodeResult's display string. That field must be set before the task runs.
 */
package com.unionpay.minipay.newUI.UserManage;
import android.widget.Toast;


import com.unionpay.minipay.newUI.ToastUtil;

class UserManageRegisterFailTask implements Runnable
{
	final UserManageRegisterActivity activity;
	
	UserManageRegisterFailTask(UserManageRegisterActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run() 
	{
		activity.hideKeyboard();
		ToastUtil.showToast(activity, activity.checkCodeResult.getDisplayString(), Toast.LENGTH_SHORT);
	}
}
