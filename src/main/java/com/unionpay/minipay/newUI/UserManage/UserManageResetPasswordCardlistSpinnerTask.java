/*
 * Runnable that fills the card spinner from the activity's cardNumbers list, using the platform's
 * simple spinner layouts. It also installs a listener that records the selected position.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.widget.ArrayAdapter;

class UserManageResetPasswordCardlistSpinnerTask implements Runnable
{
	final UserManageResetPasswordCardlistActivity activity;
	
	UserManageResetPasswordCardlistSpinnerTask(UserManageResetPasswordCardlistActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
		// 设置数组适配器
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
        		android.R.layout.simple_spinner_item, activity.cardNumbers);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        activity.cardSpinner.setAdapter(adapter);
        
        // The listener is given this task, not the activity, and reaches the activity through the
        // task's field to write selectedIndex on each selection.
        activity.cardSpinner.setOnItemSelectedListener(new UserManageResetPasswordSpinnerListener(this));
	}
}
