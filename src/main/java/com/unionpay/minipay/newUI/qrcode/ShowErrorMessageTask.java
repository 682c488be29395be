/*
 * Shows a long toast with the message from the activity's random-number response; it is posted to
 * the UI thread when that response reports a non-success status.
 */
package com.unionpay.minipay.newUI.qrcode;

import android.widget.Toast;

import com.unionpay.minipay.newUI.ToastUtil;

class ShowErrorMessageTask implements Runnable{

	final ShowResultActivity activity;
	
	ShowErrorMessageTask(final ShowResultActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void run() {
		ToastUtil.showToast(activity, activity.randomNumResponse.getMsg(),
				Toast.LENGTH_LONG);
	}

}
