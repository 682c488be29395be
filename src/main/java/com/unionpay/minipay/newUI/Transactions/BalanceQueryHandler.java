/*
 * Turns JSON result strings from the balance query into UI changes on TransactionBalanceActivity.
 * handleMessage passes only messages whose what is -2147483647 to parseResult, which reads
 * resultStatus, detailedCode and memo and branches on the status. Success shows the memo or the
 * formatted balance. Failure restores the query button and opens an error dialog. In-progress
 * shows progress, asks for an amount or opens the input view. The activity's progressDialog is
 * shared with BalanceResultHandler.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

class BalanceQueryHandler extends Handler {
	final TransactionBalanceActivity activity;
	/**
	 * Set true at construction and by both dialog click listeners; showProgress in this class
	 * checks activity.active, not this flag.
	 */
	boolean progressEnabled;

	BalanceQueryHandler(TransactionBalanceActivity activity) {
		this.progressEnabled = true;
		this.activity = activity;
	}

	private void parseResult(String result) {
		try {
			JSONObject json = new JSONObject(result);
			// A missing or non-numeric key throws JSONException; the catch below prints it and
			// skips every UI change after that point.
			int resultStatus = json.getInt("resultStatus");
			int detailedCode = json.getInt("detailedCode");
			String resultMemo = json.getString("memo");
			// 36864: success, 36865: in progress, 36866: failure
			if (resultStatus == 36864) {
				if (activity.progressDialog != null) {
					activity.progressDialog.dismiss();
				}
				switch (detailedCode) {
				case 2:
					AlertDialog alertDialog = new BalanceQueryDialog(this, activity).setTitle("")
							.setMessage(resultMemo)
							.setPositiveButton("确定", new BalanceQueryClickListener(this)).create();
					alertDialog.show();
					break;
				case 3:
					// 0 is View.VISIBLE; the activity reformats the memo before it goes into the
					// view.
					activity.balanceView.setVisibility(0);
					String formatResult = activity.formatAccountInfo(resultMemo);
					activity.balanceView.setText(formatResult);
					if (activity.progressDialog != null) {
						activity.progressDialog.dismiss();
					}
					activity.hideQueryButton();
					activity.showSuccessPage();
					break;
				}
				String accountType = json.getString("CardType");
				accountType.equals("CreditCard");
			} else if (resultStatus == 36866) {
				if (activity.progressDialog != null) {
					activity.progressDialog.dismiss();
				}
				activity.showQueryButton();
				AlertDialog alertDialog = new BalanceQueryErrorDialog(this, activity).setTitle("")
						.setMessage(resultMemo)
						.setPositiveButton("确定", new BalanceQueryErrorClickListener(this)).create();
				alertDialog.show();
			} else if (resultStatus == 36865) {
				switch (detailedCode) {
				default:
					showProgress(resultMemo);
					break;
				case 6: {
					final EditText amountInput = new EditText(activity);
					// The memo must hold at least 36 characters, read as three 12-character
					// fields: maximum, minimum and current balance. A shorter memo makes substring
					// throw, and the JSONException catch does not cover that.
					AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("请输入金额")
							.setMessage("最大输入金额:" + resultMemo.substring(0, 12) + "至少输入："
									+ resultMemo.substring(12, 24) + "当前余额：" + resultMemo.substring(24, 36))
							.setIcon(android.R.drawable.ic_dialog_info).setView(amountInput);
					// The negative button has no listener, so cancelling only closes the prompt.
					builder.setPositiveButton("确定", new AmountInputConfirmListener(this, amountInput))
							.setNegativeButton("取消", null).show();
					break;
				}
				case 4:
					if (activity.progressDialog != null) {
						activity.progressDialog.dismiss();
					}
					activity.pbocClient.showInputView();
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showProgress(String para) {
		if (activity.active) {
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
			// An existing dialog is dismissed and then reused with the new message. A new one is
			// built only when none exists, and it does not close on a touch outside.
			if (activity.progressDialog == null) {
				activity.progressDialog = new ProgressDialog(activity, 1);
				activity.progressDialog.setCanceledOnTouchOutside(false);
			}
			activity.progressDialog.setMessage(para);
			activity.progressDialog.show();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		default:
			break;
		case -2147483647: {
			String result = (String) msg.obj;
			parseResult(result);
			break;
		}
		}
	}
}
