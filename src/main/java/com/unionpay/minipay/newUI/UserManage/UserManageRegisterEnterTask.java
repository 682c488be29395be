/*
 * Runnable whose only step is to call hideKeyboard on the register activity when it runs.
 */
package com.unionpay.minipay.newUI.UserManage;

class UserManageRegisterEnterTask implements Runnable
{
	final UserManageRegisterActivity activity;
	
	UserManageRegisterEnterTask(UserManageRegisterActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run() 
	{
		activity.hideKeyboard();
	}
}
