/*
 * Handles the register screen's buttons. Back and cancel both finish the screen. Enter starts a
 * session only after validateInputs passes. The check code button starts the check task only after
 * checkPhoneNumber passes.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.view.View;

import com.unionpay.minipay.app.R;

class UserManageRegisterClickListener implements View.OnClickListener
{
	final UserManageRegisterActivity activity;

	UserManageRegisterClickListener(UserManageRegisterActivity activity)
	{
		this.activity = activity;
	}	
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.btn_activity_header_back:
		case R.id.tv_user_manage_register_activity_cancel:
		{
			activity.finish();
			break;
		}
		
		case R.id.tv_user_manage_register_activity_enter:
		{
			// When validation fails, nothing is started and the screen stays as it is.
			if (activity.validateInputs())
				activity.startSessionAsync();
			break;					
		}
		
		case R.id.tv_user_manage_register_activity_getCheckCode:
		{
			if (activity.checkPhoneNumber())
				activity.startCheckTask();
			break;
		}

		default:
			break;
		}
	}
}
