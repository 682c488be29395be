/*
 * Turns card-payment result messages into UI on the shared ShowResultActivity. It runs on the
 * Looper of the thread that created it. handleMessage passes only message code -2147483647 to
 * handleResult. handleResult parses a JSON string holding resultStatus, detailedCode and memo,
 * then branches on them: it dismisses the progress dialog, starts the success screen, shows a
 * detail or failure dialog, opens the input view, or asks for an amount. The progressEnabled flag,
 * set to true by the dialog listeners, decides whether showProgress uses the activity's single
 * progressDialog.
 */
package com.unionpay.minipay.newUI.qrcode;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

class CardPayResultHandler extends Handler {
    
    /**
     * Read only by showProgress; it starts true, and the detail and failure dialog listeners set
     * it to true on confirm.
     */
    boolean progressEnabled = true;
    final ShowResultActivity activity;
    
    CardPayResultHandler(ShowResultActivity _wrappedObj) {
        super();
        this.activity = _wrappedObj;
    }
    
    /**
     * resultInfo must be a JSON object. A missing or mistyped resultStatus, detailedCode or memo
     * throws JSONException, which lands in the catch below and leaves the UI unchanged.
     */
    private void handleResult(String resultInfo) {
        try {
            JSONObject jsonObject = new JSONObject(resultInfo);
            int resultStatus = jsonObject.getInt("resultStatus");
            int detailedCode = jsonObject.getInt("detailedCode");
            String memo = jsonObject.getString("memo");
            
            // Status 36864: the progress dialog is dismissed first, then detailedCode picks the
            // follow-up; codes other than 1, 2 and 3 do nothing more.
            if (resultStatus == 36864) {
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                }
                if (detailedCode == 3) {
                    if (activity.progressDialog != null) {
                        activity.progressDialog.dismiss();
                    }
                } else if (detailedCode == 1) {
                	// 上报成功
                	new Thread(new CardPayRetryRunnable(this)).start();
                	// The notify call runs on its own thread so it does not hold up this handler's
                	// thread. The activity then opens the success screen and finishes itself.
                	activity.startSuccessActivity();
                	activity.finish();
                } else if (detailedCode == 2) {
                	// Detail code 2 shows memo in a dialog; confirming only re-enables progress,
                	// and the activity stays open.
                	CardPayDetailDialogBuilder dialog = new CardPayDetailDialogBuilder(this, activity);
                	dialog.setTitle("").setMessage(memo);
                	dialog.setPositiveButton("确定", new CardPayDetailClickListener(this));
                	dialog.create().show();
                }
                
                // the card type is read but its result is not used
                jsonObject.optString("CardType").equals("CreditCard");
            } else if (resultStatus == 36866) {

            	// Status 36866 is the failure path: the buttons are re-enabled before the progress
            	// dialog is dismissed, and memo is shown in a failure dialog.
            	activity.enableButtons();
            	
                // 隐藏动画
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                }
                CardPayFailureDialogBuilder dialog = new CardPayFailureDialogBuilder(this, activity);
                dialog.setTitle("").setMessage(memo);
                dialog.setPositiveButton("确定", new CardPayFailureClickListener(this));
                dialog.create().show();
            } else if (resultStatus == 36865) {
            	// Status 36865 covers steps still in progress. Code 4 hides progress and opens the
            	// secure channel's input view, code 6 asks for an amount, and any other code shows
            	// memo as a progress message.
            	if (detailedCode == 4) {
            		if (activity.progressDialog != null) {
            			activity.progressDialog.dismiss();
            		}
            		activity.secureChannel.showInputView();
            	}  else if (detailedCode == 6) {
                    final EditText text = new EditText(activity); 
                    
                    // memo must hold at least 36 characters, read as three 12-character fields:
                    // characters 0-11 are the maximum, 12-23 the minimum and 24-35 the current
                    // balance. Cancel closes the dialog without setting an amount.
                    new AlertDialog.Builder(activity)
                    .setTitle("请输入金额")
                    .setMessage("最大输入金额:"+memo.substring(0, 12)+"至少输入："+
                            memo.substring(12, 24)+"当前余额："+memo.substring(24, 36))
                    .setIcon(android.R.drawable.ic_dialog_info)   
                    .setView(text)   
                    .setPositiveButton("确定", new AmountInputClickListener(this, text))   
                    .setNegativeButton("取消", null)
                    .show();
            	} else {
                	showProgress(memo);
                }
            }
        } catch (JSONException e) {
            // Parse errors are only printed: no dialog is shown and the progress dialog keeps its
            // current state.
            e.printStackTrace();
        }
    }
    
    private void showProgress(String msg) {
    	// When progressEnabled is false, the message is dropped.
    	if (progressEnabled) {
    		// An existing dialog is dismissed but not nulled, so it is reused below. A new
    		// ProgressDialog is built only when none exists yet, and it can't be closed by
    		// touching outside it.
    		if (activity.progressDialog != null) {
    			activity.progressDialog.dismiss();
    		}
    		if (activity.progressDialog == null) {
    			activity.progressDialog = new ProgressDialog(activity, ProgressDialog.THEME_TRADITIONAL);
    			activity.progressDialog.setCanceledOnTouchOutside(false);
    		}
    		activity.progressDialog.setMessage(msg);
    		activity.progressDialog.show();
    	}
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Only this code is handled, and msg.obj must be the JSON result string; all other
            // codes are ignored.
            case -2147483647:
                handleResult((String) msg.obj);
                break;
            default:
                break;
        }
    }
    
}
