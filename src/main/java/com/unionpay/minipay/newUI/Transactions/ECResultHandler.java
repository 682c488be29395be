/*
 * Turns JSON result strings for the EC load into UI changes on TransactionECActivity.
 * handleMessage passes only messages whose what is -2147483648 to parseResult. On success it hides
 * the load and display texts and reads the card balance. On failure it restores the load text and
 * shows an error dialog. While in progress it opens the secure keyboard or shows progress.
 * showProgress acts only while progressEnabled is true.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.vpnpay.common.client.ResultBuilder;
import com.unionpay.minipay.newUI.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

class ECResultHandler extends Handler {
	final TransactionECActivity activity;
	boolean progressEnabled;

	ECResultHandler(TransactionECActivity activity) {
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
				activity.hideLoadText();
				// 8 is View.GONE, so both display lines are hidden.
				activity.display1Text.setVisibility(8);
				activity.display2Text.setVisibility(8);
				// The read returns a status-wrapped result. Its data is shown only when
				// ResultBuilder reports the same success status, 36864; otherwise the balance
				// display is left as it is.
				String balance = activity.nfcReader.readBalance(1);
				int balanceStatus = ResultBuilder.getStatus(balance);
				if (balanceStatus == 36864) {
					String hostAmount = ResultBuilder.getData(balance);
					activity.showBalanceAfterDeposit(hostAmount);
				}
				if (activity.progressDialog != null) {
					activity.progressDialog.dismiss();
				}
				progressEnabled = true;
				ToastUtil.showToast(activity, resultMemo, Toast.LENGTH_SHORT);
			} else if (resultStatus == 36866) {
				activity.showLoadText();
				activity.display1Text.setVisibility(8);
				activity.display2Text.setVisibility(8);
				if (activity.progressDialog != null) {
					activity.progressDialog.dismiss();
				}

				// An empty memo falls back to a fixed failure text, so the dialog always has a
				// message.
				if (resultMemo == null || resultMemo.length() <= 0) {
					resultMemo = "圈存失败";
				}

				AlertDialog alertDialog = new ECResultDialog(this, activity).setTitle("").setMessage(resultMemo)
						.setPositiveButton("确定", new ECResultClickListener(this)).create();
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
					activity.ecService.showSecureKeyboard();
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
			String res = (String) msg.obj;
			parseResult(res);
			break;
		}
		}
	}
}
