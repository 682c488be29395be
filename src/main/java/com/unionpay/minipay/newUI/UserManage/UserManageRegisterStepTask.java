/*
 * Runnable whose only step is to call requestCheckCode on the register activity.
 */
package com.unionpay.minipay.newUI.UserManage;

class UserManageRegisterStepTask implements Runnable
{
	final UserManageRegisterActivity activity;
	
	UserManageRegisterStepTask(UserManageRegisterActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run() 
	{
		activity.requestCheckCode();
	}
}
