/*
 * Turns JSON result strings for the balance read into UI changes on TransactionBalanceActivity.
 * handleMessage passes only messages whose what is -2147483648 to parseResult, which branches on
 * resultStatus. Success shows the balances and a toast. Failure restores the query button and
 * opens an error dialog. In-progress either opens the secure keyboard or shows progress.
 * showProgress acts only while progressEnabled is true. The flag is set again on success and by
 * the failure dialog's OK button.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.unionpay.minipay.newUI.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

class BalanceResultHandler extends Handler {
	final TransactionBalanceActivity activity;
	boolean progressEnabled;

	BalanceResultHandler(TransactionBalanceActivity activity) {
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
				activity.hideQueryButton();
				// The query button and the balance view are changed before CardType is read. If
				// that key is missing, they stay changed but no balances are shown.
				activity.balanceView.setVisibility(0);
				if (activity.progressDialog != null) {
					activity.progressDialog.dismiss();
				}
				progressEnabled = true;
				ToastUtil.showToast(activity, resultMemo, Toast.LENGTH_SHORT);
				String accountType = json.getString("CardType");
				// A credit card shows both UsedAmount and HostAmount; any other type passes null
				// for the used amount.
				if (accountType.equals("CreditCard")) {
					String usedAmount = json.getString("UsedAmount");
					String hostAmount = json.getString("HostAmount");
					activity.showBalances(usedAmount, hostAmount);
				} else {
					String hostAmount = json.getString("HostAmount");
					activity.showBalances(null, hostAmount);
				}
			} else if (resultStatus == 36866) {
				activity.showQueryButton();
				if (activity.progressDialog != null) {
					activity.progressDialog.dismiss();
				}
				AlertDialog alertDialog = new BalanceResultDialog(this, activity).setTitle("")
						.setMessage(resultMemo)
						.setPositiveButton("确定", new BalanceResultClickListener(this)).create();
				alertDialog.show();
			} else if (resultStatus == 36865) {
				switch (detailedCode) {
				default:
					showProgress(resultMemo);
					break;
				case 4:
					if (activity.progressDialog != null) {
						activity.progressDialog.dismiss();
					}
					activity.nfcHelper.showSecureKeyboard();
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showProgress(String para) {
		if (progressEnabled) {
			// Dismiss and then reuse the one dialog with the new message; it is built only the
			// first time.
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
		case -2147483648: {
			String result = (String) msg.obj;
			parseResult(result);
			break;
		}
		}
	}
}
