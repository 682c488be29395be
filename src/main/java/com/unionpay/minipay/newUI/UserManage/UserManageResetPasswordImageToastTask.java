/*
 * Runnable that shows a fixed short toast on the image check code screen. Unlike the other toast
 * tasks here, it takes no text from a result field.
 */
package com.unionpay.minipay.newUI.UserManage;
import android.widget.Toast;


import com.unionpay.minipay.newUI.ToastUtil;

class UserManageResetPasswordImageToastTask implements Runnable
{
	final UserManageResetPasswordImageActivity activity;
	
	UserManageResetPasswordImageToastTask(UserManageResetPasswordImageActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
		ToastUtil.showToast(activity, "请重新获取验证码", Toast.LENGTH_SHORT);
	}
}
