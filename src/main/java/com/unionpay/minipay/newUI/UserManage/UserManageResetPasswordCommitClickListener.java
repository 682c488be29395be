/*
 * Handles the new password commit screen. Back and cancel finish it. Enter hides the keyboard and,
 * if validateInputs passes, shows progress and starts the commit request.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.view.View;

import com.unionpay.minipay.app.R;

class UserManageResetPasswordCommitClickListener implements View.OnClickListener
{
	final UserManageResetPasswordCommitActivity activity;

	UserManageResetPasswordCommitClickListener(UserManageResetPasswordCommitActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.btn_activity_header_back:
		case R.id.tv_user_manage_reset_password_commit_activity_cancel:
			activity.finish();
			break;
			
		case R.id.tv_user_manage_reset_password_commit_activity_enter:
		{
				// 隐藏软键盘
				activity.hideKeyboard();
				if (activity.validateInputs())
				{
					// 启动缓冲
					activity.sessionManager.show();
	        
					// 提交该req，等待响应，并更新页面
					activity.requestType = "commit_newpwd";
					activity.startCommitRequest();
				}
			break;
		}
		default:
			break;
		}
	}
}
