/*
 * Routes taps on the home screen tiles to actions, treating each layout_1 and layout_2 view id as
 * the same tile so both home layouts behave alike. Payment tiles pass an index to the activity's
 * handleMenuAction only when checkDeviceConnected reports a device, and otherwise open terminal
 * management instead; the indices 0 to 5 are the same values HomeNavigationTask switches on.
 * Settings, other apps and terminal management start their screens directly, first storing the
 * intent in the activity's shared currentIntent field.
 */
package com.unionpay.minipay.newUI;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.unionpay.minipay.app.R;
import com.unionpay.minipay.newUI.OtherApp.OtherAppActivity;
import com.unionpay.minipay.newUI.SetupManage.SetupManageActivity;
import com.unionpay.minipay.newUI.TerminalManage.TerminalManageBTActivity;
import com.unionpay.minipay.newUI.nfc.NfcTransactionActivity;

class HomeClickListener implements OnClickListener {

    final HomeActivity activity;

    HomeClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onClick(View v) {
		// View ids not listed below fall to the default branch and do nothing.
		switch (v.getId()) {
		case R.id.ll_home_layout_1_user_manage:
		case R.id.ll_home_layout_2_user_manage:
			if (activity.checkDeviceConnected()) {				
				activity.handleMenuAction(0);
			} else {
				activity.openTerminalManage();
			}

			break;

		case R.id.ll_home_layout_1_balance:
		case R.id.ll_home_layout_2_balance:
			if (activity.checkDeviceConnected()) {				
				activity.handleMenuAction(1);
			} else {
				activity.openTerminalManage();
			}
			break;
		case R.id.ll_home_layout_1_ec:
		case R.id.ll_home_layout_2_ec:
			if (activity.checkDeviceConnected()) {				
				activity.handleMenuAction(2);
			} else {
				activity.openTerminalManage();
			}
			break;
		case R.id.ll_home_layout_1_transfer:
		case R.id.ll_home_layout_2_transfer:
			if (activity.checkDeviceConnected()) {				
				activity.handleMenuAction(3);
			} else {
				activity.openTerminalManage();
			}
			break;
		case R.id.ll_home_layout_1_latest_trans:
		case R.id.ll_home_layout_2_latest_trans:

			// Latest transactions is the one gated tile that also opens when a portal user id is
			// present, so it works with no terminal connected as long as that id is set.
			if (activity.application.getPortalUserId() != null||activity.checkDeviceConnected()) {				
				activity.handleMenuAction(5);
			} else {
				activity.openTerminalManage();
			}
			break;
		case R.id.iv_home_purchase:
		    if (activity.checkDeviceConnected()) {                      
                activity.handleMenuAction(4);
            } else {
                activity.openTerminalManage();
            }
			break;	
		case R.id.ll_home_layout_1_latest_message:
		case R.id.ll_home_layout_2_latest_message:
			// Message and help tiles only show a short centered notice and open no screen.
			ToastUtil.showToast(activity,"敬请期待", Toast.LENGTH_SHORT);
			break;
		case R.id.ll_home_layout_1_other_apps:
		case R.id.ll_home_layout_2_other_apps:
			activity.currentIntent = new Intent(activity,
					OtherAppActivity.class);
			activity.startActivity(activity.currentIntent);
			break;
		case R.id.ll_home_layout_1_setup:
		case R.id.ll_home_layout_2_setup:
			activity.currentIntent = new Intent(activity,
					SetupManageActivity.class);
			activity.startActivity(activity.currentIntent);
			break;
		case R.id.ll_home_layout_1_terminal_manage:
		case R.id.ll_home_layout_2_terminal_manage:
			activity.currentIntent = new Intent(activity,
					TerminalManageBTActivity.class);
			activity.startActivity(activity.currentIntent);
			break;
		case R.id.ll_home_layout_1_help:
		case R.id.ll_home_layout_2_help:
			ToastUtil.showToast(activity,"敬请期待", Toast.LENGTH_SHORT);

			break;
		case R.id.iv_home_nfc:
			// The NFC screen opens only when checkNfcEnabled returns true; otherwise the tap does
			// nothing here.
			if (activity.checkNfcEnabled()) {
				activity.currentIntent = new Intent(activity,
						NfcTransactionActivity.class);
				activity.startActivity(activity.currentIntent);
			}
			break;
		default:
			break;
		}

	}
}
