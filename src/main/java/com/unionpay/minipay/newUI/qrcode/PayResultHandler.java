/*
 * Turns payment-SDK result messages into UI on the ShowResultActivity, running on the Looper of
 * the thread that created it. handleMessage hands only message code -2147483648 to handleResult.
 * handleResult parses resultStatus, detailedCode and memo from JSON, then shows a success or
 * failure dialog, opens the secure keyboard, asks the user to confirm the purchase, or shows memo
 * as progress. The success and failure dialogs finish the activity through their listeners.
 * showProgress shares the progressEnabled flag and the activity's single progressDialog.
 */
package com.unionpay.minipay.newUI.qrcode;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

class PayResultHandler extends Handler {
    
    /**
     * Read by showProgress; the success and failure click listeners set it back to true.
     */
    boolean progressEnabled = true;
    final ShowResultActivity activity;
    
    PayResultHandler(ShowResultActivity _wrappedObj) {
        super();
        this.activity = _wrappedObj;
    }
    
    /**
     * A missing or non-integer resultStatus or detailedCode, or a missing memo, throws
     * JSONException and skips every UI update.
     */
    private void handleResult(String resultInfo) {
        try {
            JSONObject jsonObject = new JSONObject(resultInfo);
            int resultStatus = jsonObject.getInt("resultStatus");
            int detailedCode = jsonObject.getInt("detailedCode");
            String memo = jsonObject.getString("memo");
            
            // Success path for any detailedCode: hide progress, send the done notification on a
            // separate thread, then show a fixed success message. The activity ends only when the
            // user taps OK.
            if (resultStatus == 36864) {
                
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                    
                }
                // 上报成功, off this thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        activity.sendDoneNotify();
                    }
                }).start();
                PayResultSuccessDialogBuilder dialog = new PayResultSuccessDialogBuilder(this, activity);
                dialog.setTitle("").setMessage("消费成功");
                dialog.setPositiveButton("确定", new PayResultSuccessClickListener(this));
                dialog.create().show();
            } else if (resultStatus == 36866) {
                // 隐藏动画
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                    
                }
                // The failure dialog shows memo; tapping OK finishes the activity through
                // PayResultFailureClickListener.
                PayResultFailureDialogBuilder dialog = new PayResultFailureDialogBuilder(this, activity);
                dialog.setTitle("").setMessage(memo);
                dialog.setPositiveButton("确定", new PayResultFailureClickListener(this));
                dialog.create().show();
            } else if (resultStatus == 36865) {
                
                // Code 4 hides progress and hands input over to the SDK's secure keyboard.
                if (detailedCode == 4) {
                    if (activity.progressDialog != null) {
                        activity.progressDialog.dismiss();
                    }
                    activity.paySdk.showSecureKeyboard();
                } else if (detailedCode == 5) {
                    // the purchase to confirm: OK lets the session carry on
                    if (activity.progressDialog != null) {
                        activity.progressDialog.dismiss();
                    }
                    // Each & in memo becomes a line break, so "A&B" shows A and B on two lines.
                    // finishInteraction is called only from the OK button.
                    new AlertDialog.Builder(activity).setTitle("").setMessage(memo.replace("&", "\n"))
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.paySdk.finishInteraction();
                                }
                            }).create().show();
                } else {
                    // Any other in-progress code shows memo in the progress dialog, if
                    // progressEnabled allows it.
                    showProgress(memo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    private void showProgress(String msg) {
        if (progressEnabled) {
            // The existing dialog is dismissed and kept for reuse. A new one is created only when
            // none exists, then its message is updated and it is shown.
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
            // Only this code reaches handleResult; msg.obj must be a String, or the cast throws
            // ClassCastException.
            case -2147483648:
                handleResult((String) msg.obj);
                break;
            default:
                break;
        }
    }
    
}
