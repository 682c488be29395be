/*
 * Runnable that calls commitNewpwd only when requestType is "commit_newpwd", then always dismisses
 * the progress. Any other requestType just closes the progress.
 */
package com.unionpay.minipay.newUI.UserManage;

class UserManageResetPasswordCommitSubmitTask implements Runnable
{
	final UserManageResetPasswordCommitActivity activity;
	
	UserManageResetPasswordCommitSubmitTask(UserManageResetPasswordCommitActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run() 
	{
		if (activity.requestType.equals("commit_newpwd"))
		{
			activity.commitNewpwd();
		}
		
		// 关闭缓冲
		activity.sessionManager.dismiss();
	}
}
