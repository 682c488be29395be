/*
 * Routes taps on the result screen to the owning ShowResultActivity: confirming payment,
 * cancelling or going back, toggling the discount checkbox, and retrying a scan. It reads and
 * writes the activity's package-private fields directly.
 */
package com.unionpay.minipay.newUI.qrcode;

import android.content.Intent;
import android.view.View;

import com.unionpay.minipay.app.R;

class ResultClickListener implements View.OnClickListener {

	final ShowResultActivity activity;
	
	ResultClickListener(final ShowResultActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_create_qrcode_commit:
			// With a discount, the discounted total replaces the amount and the payment thread
			// starts. Without one, the original amount kept in remark is restored, and the
			// discount id, discount amount and rcode are cleared before submitting directly.
			if (activity.discountApplied) {
				activity.orderInfo.setMerchantName(activity.discountedAmount);
				activity.startPaymentThread();
			} else {
				String otherAmount = activity.orderInfo.getRemark();
				activity.orderInfo.setMerchantName(otherAmount);
				activity.orderInfo.setStatus(0);// discount=0;
				activity.orderInfo.setPayUrl("");
				activity.orderInfo.setNotifyUrl("");
				activity.submitPayment();
			}
			break;

		case R.id.tv_create_qrcode_cancel:
		case R.id.btn_activity_header_back:
			activity.finish();
			break;

		case R.id.cb_create_qrcode_activity_joinDiscount:
			activity.applyDiscount();
			break;

		case R.id.tv_create_qrcode_retry:
			// Retry reopens the scanner with the same trans_type and closes this screen.
			Intent intent = new Intent(activity,CaptureActivity.class);
			intent.putExtra("trans_type", activity.getIntent().getIntExtra("trans_type", 0));
			activity.startActivity(intent);
			activity.finish();
			break;

		default:
			break;
		}

	}

}
