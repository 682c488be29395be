/*
 * Spinner listener that stores the chosen position in the card list activity's selectedIndex,
 * reaching the activity through the task that created it. When the selection is cleared,
 * selectedIndex keeps its last value.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.view.View;
import android.widget.AdapterView;

class UserManageResetPasswordSpinnerListener implements AdapterView.OnItemSelectedListener 
{
	final UserManageResetPasswordCardlistSpinnerTask task;
	
	UserManageResetPasswordSpinnerListener(UserManageResetPasswordCardlistSpinnerTask task)
	{
		this.task = task;
	}

	@Override
	public void onItemSelected(AdapterView<?> as, View view, int position, long id)
	{
		task.activity.selectedIndex = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}
}
