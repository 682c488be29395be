/*
 * Reacts to JSON result messages for the transfer activity. handleMessage passes only messages
 * with what -2147483648 (Integer.MIN_VALUE) and a String obj to handleResult. handleResult reads
 * resultStatus, detailedCode and memo and then either shows a toast and finishes, restores the
 * form and shows an OK dialog, or updates the activity's shared progressDialog. canShowProgress
 * gates that progress dialog; ResultDismissListener and the success path reset it.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.unionpay.minipay.newUI.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

class TransferResultHandler extends Handler {

	final TransactionTransferActivity activity;
	boolean canShowProgress = true;

	TransferResultHandler(TransactionTransferActivity activity) {
		this.activity = activity;
	}

	private void handleResult(String msgStr) {

		try {
			// Missing keys or bad JSON throw JSONException, which is only printed, so the message
			// has no visible effect.
			JSONObject obj = new JSONObject(msgStr);
			int resultStatus = obj.getInt("resultStatus");
			int detailedCode = obj.getInt("detailedCode");
			String memo = obj.getString("memo");

			if (resultStatus == 0x9000) {

				// 交易成功
				if (detailedCode == 6) {
					if (activity.progressDialog != null) {
						activity.progressDialog.dismiss();
					}
					canShowProgress = true;

					ToastUtil.showToast(activity, memo, Toast.LENGTH_SHORT);

					activity.finish();
				}

			} else if (resultStatus == 0x9002) {

				// 交易失败
				activity.saveCheckBox.setClickable(true);
				// On failure the save checkbox and both buttons are restored so the user can retry
				// or cancel.
				activity.cancelButton.setVisibility(View.VISIBLE);
				activity.enterButton.setVisibility(View.VISIBLE);
				if (activity.progressDialog != null) {
					activity.progressDialog.dismiss();
				}

				AlertDialog.Builder builder = new ResultDialogBuilder(this, activity);
				builder.setTitle("")
						.setMessage(memo)
						.setPositiveButton("确定",
								new ResultDismissListener(this)).create()
						.show();

			} else if (resultStatus == 0x9001) {

				// 操作中
				if (detailedCode == 4) {
					if (activity.progressDialog != null) {
						activity.progressDialog.dismiss();
					}

					// detailedCode 4 hides the progress dialog and hands over to the card reader's
					// secure keyboard.
					activity.cardReader.showSecureKeyboard();
				} else if (detailedCode == 5) {
					if (activity.progressDialog != null) {
						activity.progressDialog.dismiss();
					}

					AlertDialog.Builder builder = new ErrorDialogBuilder(this, activity);
					builder.setTitle("")
							.setMessage(activity.formatResult(memo))
							.setPositiveButton("确定",
									new RetryClickListener(this)).create()
							.show();
				} else if (detailedCode == 2) {
					// detailedCode 2 shows a fixed prompt asking the user to swipe the outgoing
					// card, instead of showing memo.
					showProgress("请刷您的转出卡");
				} else {
					showProgress(memo);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showProgress(String msgStr) {
		if (canShowProgress) {

			// The existing dialog is dismissed but kept, so it is created once and then reused
			// with new text; touches outside the dialog do not cancel it.
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}

			if (activity.progressDialog == null) {
				activity.progressDialog = new ProgressDialog(activity,
						AlertDialog.THEME_TRADITIONAL);
				activity.progressDialog.setCanceledOnTouchOutside(false);
			}
			activity.progressDialog.setMessage(msgStr);
			activity.progressDialog.show();

		}
	}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
		case -2147483648:

			handleResult((String) msg.obj);
			break;
		}

	}

}
