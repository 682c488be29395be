/*
 * Handles the card number reset screen. Back and cancel finish it. Enter first hides the keyboard.
 * If validateCardNo then passes, Enter shows the session manager's progress and starts the card
 * list request, tagged as a card number check.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.view.View;

import com.unionpay.minipay.app.R;

class UserManageResetPasswordCardlistClickListener implements View.OnClickListener
{
	final UserManageResetPasswordCardlistActivity activity;

	UserManageResetPasswordCardlistClickListener(UserManageResetPasswordCardlistActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
			case R.id.btn_activity_header_back:
			case R.id.tv_user_manage_reset_password_cardlist_activity_cancel:
				activity.finish();
				break;
				
			case R.id.tv_user_manage_reset_password_cardlist_activity_enter:
			{
				activity.hideKeyboard();
				if (activity.validateCardNo())
				{
					// 启动缓冲
					activity.sessionManager.show();
		        
					// 提交该req，等待响应，并更新页面
					activity.requestType = "check_card_no";
					activity.startCardListRequest();
				}
			break;
			}
		default:
			break;
		}
	}
}
