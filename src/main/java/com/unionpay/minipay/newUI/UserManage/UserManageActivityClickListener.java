/*
 * Routes taps on the user management screen by view id. The header back button finishes the
 * screen. Login and register open their own screens and then finish this one. Reset password opens
 * its first screen and keeps this one open underneath. Change password and user info only show the
 * same fixed short toast. Terminal management opens only when the device check passes and the user
 * is logged in.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.unionpay.minipay.app.R;
import com.unionpay.minipay.newUI.ToastUtil;

class UserManageActivityClickListener implements View.OnClickListener
{
	final UserManageActivity activity;

	UserManageActivityClickListener(UserManageActivity activity)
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
			
		case R.id.ll_user_manage_logout:
		{
            activity.performLogout();
			break;
		}
		
		case R.id.ll_user_manage_login:
		{
			// The new Intent is stored in the activity's shared intent field before it is started,
			// so that field always holds the last screen launched from here.
			activity.intent = new Intent(activity, UserManageLoginActivity.class);
			activity.startActivity(activity.intent);
			activity.finish();
			break;
		}
		
		case R.id.ll_user_manage_register:
		{
			activity.intent = new Intent(activity, UserManageRegisterActivity.class);
			activity.startActivity(activity.intent);
			activity.finish();
			break;
		}
		
		case R.id.ll_user_manage_resetPassword:
		{
			activity.intent = new Intent(activity, UserManageResetPasswordImageActivity.class);
			activity.startActivity(activity.intent);
			break;					
		}
		
		case R.id.ll_user_manage_changePassword:
		{
			ToastUtil.showToast(activity, "敬请期待", Toast.LENGTH_SHORT);
			break;					
		}
		
		case R.id.ll_user_manage_userInfo:
		{
			ToastUtil.showToast(activity, "敬请期待", Toast.LENGTH_SHORT);
			break;					
		}
		
		case R.id.ll_user_manage_user_terminal_manage:
		{
			// If checkDeviceConnected returns false, this branch does nothing more. If the user is
			// logged out, a long toast is shown instead of the screen.
			if (activity.checkDeviceConnected())
			{
				if (activity.app.isLoggedIn())
	            {        						
					activity.intent = new Intent(activity, UserManageUserTerminalManageHomeActivity.class);
					activity.startActivity(activity.intent);
	            }
				else
	            	ToastUtil.showToast(activity, "请先登录", Toast.LENGTH_LONG);
			}	           	            
			break;					
		}
		
		default:
			break;
		}
	}
}
