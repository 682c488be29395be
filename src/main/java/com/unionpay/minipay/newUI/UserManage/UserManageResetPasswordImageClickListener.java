/*
 * Handles the image check code screen. Back and cancel finish it. Tapping the refresh icon or the
 * image itself asks for a new image. Enter hides the keyboard and, if validateInput passes,
 * submits the typed code. Both requests show progress first and go through the same
 * startImageRequest, told apart only by requestType.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.view.View;

import com.unionpay.minipay.app.R;

class UserManageResetPasswordImageClickListener implements View.OnClickListener
{
	final UserManageResetPasswordImageActivity activity;
	
	UserManageResetPasswordImageClickListener(UserManageResetPasswordImageActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.btn_activity_header_back:
		case R.id.tv_user_manage_reset_password_image_activity_cancel:
		{
			activity.finish();
			break;
		}
		
		case R.id.iv_user_manage_reset_password_image_activity_refresh:
		case R.id.iv_user_manage_reset_password_image_activity_checkcode:
		{

			// 启动缓冲
			activity.sessionManager.show();
        
			// 提交该byte[]req，等待响应，并更新页面
			activity.requestType = "requestImg";
			activity.startImageRequest();
			
			break;
		}
		
		case R.id.tv_user_manage_reset_password_image_activity_enter:
		{
			activity.hideKeyboard();// 隐藏软键盘
				
			if (activity.validateInput())
				{
				// 启动缓冲
				activity.sessionManager.show();
	        
				// 提交该req，等待响应，并更新页面
				activity.requestType = "checkImg";
				activity.startImageRequest();
				}				
				
			break;					
		}
		
		default:
			break;
		}
	}
}
