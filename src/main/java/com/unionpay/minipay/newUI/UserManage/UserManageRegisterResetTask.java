/*
 * Runnable that calls submitRegister and, only after it returns, dismisses the activity's session
 * manager, so the dismissal always follows the submit.
 */
package com.unionpay.minipay.newUI.UserManage;

class UserManageRegisterResetTask implements Runnable
{
	final UserManageRegisterActivity activity;
	
	UserManageRegisterResetTask(UserManageRegisterActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run() 
	{
		activity.submitRegister();
		activity.sessionManager.dismiss();
	}
}
