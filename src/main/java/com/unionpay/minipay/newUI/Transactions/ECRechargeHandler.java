/*
 * Turns JSON result strings from the EC recharge into UI changes on TransactionECActivity.
 * handleMessage passes only messages whose what is -2147483647 to parseResult, which branches on
 * resultStatus. Success code 2 reads and shows the new balance. Failure shows the load text and an
 * error dialog. In-progress shows progress, asks for an amount or opens the input view.
 * ECRechargeAmountListener answers the amount prompt with an amount or a cancel.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

class ECRechargeHandler extends Handler {
	final TransactionECActivity activity;
	/**
	 * Gates showProgress; set true at construction and again by the failure dialog's OK button.
	 */
	boolean progressEnabled;

	ECRechargeHandler(TransactionECActivity activity) {
		this.progressEnabled = true;
		this.activity = activity;
	}

	private void parseResult(String para) {
		try {
			JSONObject json = new JSONObject(para);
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
					activity.hideLoadText();
					String balance = activity.app.getPaymentClient().readBalance();
					// A null balance skips the balance display, but the success page is still
					// shown.
					if (balance != null) {
						activity.showBalanceAfterDeposit(balance);
					}
					activity.showSuccess();
					break;
				case 3:
					if (activity.progressDialog != null) {
						activity.progressDialog.dismiss();
					}
					break;
				}
				String accountType = json.getString("CardType");
				accountType.equals("CreditCard");
			} else if (resultStatus == 36866) {
				activity.showLoadText();
				if (activity.progressDialog != null) {
					activity.progressDialog.dismiss();
				}
				AlertDialog alertDialog = new ECRechargeDialog(this, activity).setTitle("")
						.setMessage(resultMemo).setPositiveButton("确定", new ECRechargeClickListener(this)).create();
				alertDialog.show();
			} else if (resultStatus == 36865) {
				switch (detailedCode) {
				default:
					showProgress(resultMemo);
					break;
				case 6:
					final EditText amountInput = new EditText(activity);
					// Number input, so the listener can parse the text as a whole yuan amount.
					amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
					// At most ten digits: the reader takes the amount as twelve digits of fen.
					amountInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
					// The memo is not shown raw; the activity formats it into the prompt text.
					AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("请输入金额(单位为 元)")
							.setMessage(activity.formatAmountInfo(resultMemo))
							.setIcon(android.R.drawable.ic_dialog_info).setView(amountInput);
					// The confirm label sits on the negative button and the cancel label on the
					// positive one; each listener follows its label, not the button slot.
					builder.setNegativeButton("确定", new ECRechargeAmountListener(this, amountInput))
							.setPositiveButton("取消", new DialogCloseListener(this)).show();
					break;
				case 4:
					if (activity.progressDialog != null) {
						activity.progressDialog.dismiss();
					}
					activity.payClient.showInputView();
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showProgress(String para) {
		if (progressEnabled) {
			// Dismiss and then reuse the one dialog with the new message; it is built only once
			// and ignores touches outside.
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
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
