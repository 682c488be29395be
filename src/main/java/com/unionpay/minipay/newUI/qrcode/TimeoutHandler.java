/*
 * Maps payment-progress and text messages onto the ShowResultActivity's session UI and its success
 * and failure screens. It acts only while activity.isActive is true. Message 5 switches on arg1 to
 * show progress text, store pending content, or end the flow, and message 66 shows the String in
 * obj. End states re-enable the buttons and start a success or failure activity, and some of them
 * also finish this activity. Its constructor calls the no-argument Handler constructor, so it is
 * bound to the creating thread's Looper.
 */
package com.unionpay.minipay.newUI.qrcode;

import android.os.Handler;
import android.os.Message;

import com.unionpay.minipay.app.R;
import com.unionpay.minipay.newUI.AppLogger;

class TimeoutHandler extends Handler {
	final ShowResultActivity activity;
	
	TimeoutHandler(ShowResultActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public void handleMessage(Message msg) {
    	// Messages that arrive while the activity is inactive are dropped, including
    	// end-of-transaction states.
    	if (activity.isActive) {
    		switch (msg.what) {
            case 5:
                // payment progress; arg1 carries the state
                switch (msg.arg1) {
                // Card not detected: the message is shown and the progress indicator stays up
                // while the failure screen opens; unlike -1, this activity is not finished.
                case -2:
                {
                	activity.sessionHandler.showMessage(activity.getString(R.string.msg_txn_icc_not_detect));
                    activity.sessionHandler.showProgress();
                    activity.enableButtons();
                    activity.startFailureActivity(activity.getString(R.string.msg_txn_icc_not_detect));
                    break;
                }
                // Device abnormal: progress is hidden, the buttons are re-enabled, the failure
                // screen starts and this activity finishes.
                case -1:
                {
                	activity.sessionHandler.showMessage(activity.getString(R.string.msg_device_abnormal));
                    activity.sessionHandler.hideProgress();
                    activity.enableButtons();
                    activity.startFailureActivity(activity.getString(R.string.msg_device_abnormal));
                    activity.finish();
                    break;
                }
                case 0:
                    // Success: the done notification goes out on its own thread, the end and
                    // success messages are shown, progress is hidden and logged, then the success
                    // screen starts and this activity finishes.
                    new Thread(new ResultHandlerRunnable(this)).start();
                    activity.sessionHandler.showMessage(activity.getString(R.string.msg_purchase_txn_end));
                	activity.sessionHandler.showMessage("消费成功");
                    activity.sessionHandler.hideProgress();
                    AppLogger.info("transaction_success", "消费成功");
                    activity.startSuccessActivity();
                    activity.finish();
                    break;
                // Codes 1, 2 and 3 are intermediate: they update the text and show progress
                // without ending the flow. Code 3 does nothing when obj is null.
                case 1:
                	activity.sessionHandler.showMessage(activity.getString(R.string.msg_purchase_txn_begin));
                	activity.sessionHandler.showProgress();
                    break;
                case 2:
                	activity.sessionHandler.showMessage(activity.getString(R.string.msg_txn_icc_detect));
                	activity.sessionHandler.showProgress();
                    break;
                case 3:
                {
                    String content = (String)msg.obj;
                    if (content != null) {
                        activity.sessionHandler.showMessage(content);
                        activity.sessionHandler.showProgress();
                    }
                    break;
                }
                // Inner code 5 only stores obj as pendingContent; nothing is shown here.
                case 5:
                	activity.pendingContent = (String)msg.obj;
                	break;
                case 9003:
                case 90003:
                {
                	// arg2 carries the error code, turned into text by getErrorMessage with 5 as
                	// the second argument. The text is shown, logged and passed to the failure
                	// screen, then this activity finishes.
                	String errMsg = activity.commonApp.getErrorMessage(msg.arg2, 5);
                	activity.sessionHandler.showMessage(errMsg);
                	AppLogger.info("term_return_code", errMsg);
                	activity.sessionHandler.hideProgress();
                    activity.enableButtons();
                    activity.startFailureActivity(errMsg);
                    activity.finish();
                	break;
                }
                // Codes 90000 and 90001, and code 90002 below, open the failure screen with their
                // own message but keep this activity open.
                case 90000:
                case 90001:
                    AppLogger.error("channel", "VPN not reachable!");
                    activity.sessionHandler.showMessage(activity.getString(R.string.msg_vpn_not_reachable));
                    activity.sessionHandler.hideProgress();
                    activity.enableButtons();
                    activity.startFailureActivity(activity.getString(R.string.msg_vpn_not_reachable));
                    break;
                case 90002:
                    activity.sessionHandler.showMessage(activity.getString(R.string.msg_vpn_sec_channel_failure));
                    activity.sessionHandler.hideProgress();
                    activity.enableButtons();
                    activity.startFailureActivity(activity.getString(R.string.msg_vpn_sec_channel_failure));
                    break;
                // Any other arg1 value is ignored.
                default:
                    break;
                }
                break;
    		case 66:
                // plain text to show
                if (msg.arg1 == 0) {
                	// arg1 values 0, 1 and 0xff (255) all show obj unchanged; any other value
                	// shows nothing.
                	String content = (String)msg.obj;
                	activity.sessionHandler.showMessage(content);
                } else if (msg.arg1 == 1) {
                	String content = (String)msg.obj;
                	activity.sessionHandler.showMessage(content);
                } else if (msg.arg1 == 0xff) {
                	String content = (String)msg.obj;
                	activity.sessionHandler.showMessage(content);
                }
                break;
            default:
                break;
            }
    	}
    }
}
