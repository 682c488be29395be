/*
 * A handler for the user management screen. Message 13 finishes the activity, and any other what
 * value is ignored.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.os.Handler;
import android.os.Message;

class UserManageHandler extends Handler
{
	final UserManageActivity activity;
	
	UserManageHandler(UserManageActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		// request to close the user manage screen
		case 13:
		{
			activity.finish();
			break;
		}
			
		default:
			break;
		}
	}
}
