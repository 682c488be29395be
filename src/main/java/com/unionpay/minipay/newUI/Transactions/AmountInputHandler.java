/*
 * Handles amount-entry and result messages from the transfer activity's nfcSession on the
 * handler's thread. handleMessage accepts only what -2147483647 with a JSON string in obj.
 * handleResult reads resultStatus, detailedCode and memo and then, for each status group,
 * dismisses or shows the activity's shared progressDialog, opens an OK dialog or an amount prompt,
 * or finishes the activity. The prompt listeners pass the typed amount back through
 * nfcSession.setAmount. The OK listeners of the retry and failure dialogs reset canShowProgress.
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

class AmountInputHandler extends Handler {

	/**
	 * Gate for showProgress; it starts true, and AmountDismissListener and FailureDismissListener
	 * set it back to true.
	 */
	boolean canShowProgress = true;

	final TransactionTransferActivity activity;

	AmountInputHandler(TransactionTransferActivity activity) {
		this.activity = activity;
	}

	private void handleResult(String msgStr) {

		try {
			// A missing key or a non-JSON string throws JSONException, which is caught below, so
			// the whole message is dropped and only a stack trace is printed.
			JSONObject obj = new JSONObject(msgStr);
			int resultStatus = obj.getInt("resultStatus");
			int detailedCode = obj.getInt("detailedCode");
			String memo = obj.getString("memo");

			if (resultStatus == 0x9000) {

				if (this.activity.progressDialog != null) {
					this.activity.progressDialog.dismiss();
				}

				if (detailedCode == 3) {
					if (this.activity.progressDialog != null) {
						this.activity.progressDialog.dismiss();
					}
				} else if (detailedCode == 2) {

					AlertDialog.Builder builder = new RetryDialogBuilder(this, this.activity);
					builder.setTitle("")
							.setMessage(memo)
							.setPositiveButton("确定",
									new AmountDismissListener(this)).create()
							.show();
				}

				// 交易成功
				else if (detailedCode == 6) {
					// The card is saved in the background only when the app setting allows it, and
					// this happens before showSuccess and finish.
					if (this.activity.app.isSaveCardEnabled()) {
						this.activity.startBackgroundTask();
					}
					this.activity.showSuccess();
					this.activity.finish();
				}

			} else if (resultStatus == 0x9002) {

				// On failure the form inputs are re-enabled before the memo is shown in an OK
				// dialog.
				this.activity.enableInputs();

				// 交易失败
				if (this.activity.progressDialog != null) {
					this.activity.progressDialog.dismiss();
				}

				AlertDialog.Builder builder = new FailureDialogBuilder(this,
						this.activity);
				builder.setTitle("")
						.setMessage(memo)
						.setPositiveButton("确定",
								new FailureDismissListener(this)).create()
						.show();
			} else if (resultStatus == 0x9001) {

				// 操作中
				if (detailedCode == 4) {

					if (this.activity.progressDialog != null) {
						this.activity.progressDialog.dismiss();
					}

					this.activity.nfcSession.showInputView();
					
				} else if (detailedCode == 6) {

					// detailedCode 6 asks for a free-form amount; the confirm listener is on the
					// negative button and sends the text unchanged, while the positive button has
					// no listener.
					final EditText amountInput = new EditText(this.activity);
					AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
					builder.setTitle("请输入金额")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setView(amountInput)
							.setNegativeButton("确定",
									new AmountConfirmListener(this,
											amountInput))
							.setPositiveButton("取消", null).show();

				} else if (detailedCode == 7) {

					// 无分金额处理
					final EditText amountInput = new EditText(this.activity);
					// Digits only, at most 10 characters; AmountZeroSuffixListener then appends
					// "00", so typing 12 sends 1200.
					amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
					amountInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
					AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
					builder.setTitle("请输入金额(单位为 元 )")
							.setView(amountInput)
							.setNegativeButton(
									"确定",
									new AmountZeroSuffixListener(
											this, amountInput))
							.setPositiveButton("取消",
									new AmountCancelListener(this)).show();

				} else if (detailedCode == 5) {

					if (this.activity.progressDialog != null) {
						this.activity.progressDialog.dismiss();
					}

					AlertDialog.Builder builder = new PromptDialogBuilder(this, this.activity);
					builder.setTitle("")
							.setMessage(this.activity.formatResult(memo))
							.setPositiveButton("确定",
									new AmountRetryListener(this)).create()
							.show();
				} else {
					// Any other in-progress code just shows memo as the progress text.
					showProgress(memo);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showProgress(String msgStr) {
		if (canShowProgress) {
			if (this.activity.progressDialog != null) {
				this.activity.progressDialog.dismiss();
			}
			if (this.activity.progressDialog == null) {
				this.activity.progressDialog = new ProgressDialog(this.activity,
						AlertDialog.THEME_TRADITIONAL);
				this.activity.progressDialog.setCanceledOnTouchOutside(false);
			}
			this.activity.progressDialog.setMessage(msgStr);
			this.activity.progressDialog.show();
		}
	}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
		case -2147483647:
			handleResult((String) msg.obj);
			break;
		}

	}
}
