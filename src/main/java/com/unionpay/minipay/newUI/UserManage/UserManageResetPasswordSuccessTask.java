/*
 * Runnable that shows a fixed long toast and then finishes the commit screen, closing the last
 * screen of the reset flow.
 */
package com.unionpay.minipay.newUI.UserManage;
import android.widget.Toast;


import com.unionpay.minipay.newUI.ToastUtil;

class UserManageResetPasswordSuccessTask implements Runnable
{
	final UserManageResetPasswordCommitActivity activity;
	
	UserManageResetPasswordSuccessTask(UserManageResetPasswordCommitActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run() 
	{
		ToastUtil.showToast(activity, "找回密码成功", Toast.LENGTH_LONG);
		activity.finish();
	}
}
