/*
 * Runnable that shows the commit activity's response display string as a long toast. response is
 * read when the task runs and must be set before the task is posted.
 */
package com.unionpay.minipay.newUI.UserManage;
import android.widget.Toast;


import com.unionpay.minipay.newUI.ToastUtil;

class UserManageResetPasswordCommitErrorToastTask implements Runnable
{
	final UserManageResetPasswordCommitActivity activity;
	
	UserManageResetPasswordCommitErrorToastTask(UserManageResetPasswordCommitActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run() 
	{
		ToastUtil.showToast(activity, activity.response.getDisplayString(), Toast.LENGTH_LONG);
	}
}
