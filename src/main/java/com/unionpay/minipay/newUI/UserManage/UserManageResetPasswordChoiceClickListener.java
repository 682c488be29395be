/*
 * Handles the reset password choice screen. Back finishes it. Each of the two choices opens its
 * own reset screen, either by card number or by question. Both pass the user name along and finish
 * this screen, so going back from the next screen skips the choice.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.content.Intent;
import android.view.View;

import com.unionpay.minipay.app.R;

class UserManageResetPasswordChoiceClickListener implements View.OnClickListener
{
	final UserManageResetPasswordChoiceActivity activity;
	
	UserManageResetPasswordChoiceClickListener(UserManageResetPasswordChoiceActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.btn_activity_header_back:
		{
			activity.finish();
			break;
		}
		
		case R.id.tv_user_manage_reset_password_choose_activity_cardNo:
		{
			Intent intent = new Intent(activity, UserManageResetPasswordCardlistActivity.class); 
			// The user_name extra carries activity.userName as it is, which may be null. The card
			// list screen later passes its own userName on under the same key when it opens the
			// commit screen.
			intent.putExtra("user_name", activity.userName);
			activity.startActivity(intent);
			activity.finish();
			break;
		}
		
		case R.id.tv_user_manage_reset_password_choose_activity_question:
		{
			Intent intent = new Intent(activity, UserManageResetPasswordQuestionActivity.class); 
			intent.putExtra("user_name", activity.userName);
			activity.startActivity(intent);
			activity.finish();
			break;					
		}
		
		default:
			break;
		}
	}
}
