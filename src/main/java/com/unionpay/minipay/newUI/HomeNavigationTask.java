/*
 * Runnable that opens one home-menu screen for HomeActivity, chosen by the page id given at
 * construction. Page 0 always opens user management; pages 1 to 5 first check the application's
 * portal user id and, when it is null, open user management instead of the requested screen. Each
 * branch stores its new intent in the activity's shared currentIntent before starting it, so that
 * field reflects the latest screen launched here.
 */
package com.unionpay.minipay.newUI;

import android.content.Intent;

import com.unionpay.minipay.newUI.LatestTransactions.LatestTransactionsActivity;
import com.unionpay.minipay.newUI.Transactions.TransactionBalanceActivity;
import com.unionpay.minipay.newUI.Transactions.TransactionECActivity;
import com.unionpay.minipay.newUI.Transactions.TransactionTransferActivity;
import com.unionpay.minipay.newUI.UserManage.UserManageActivity;
import com.unionpay.minipay.newUI.qrcode.CaptureActivity;

class HomeNavigationTask implements Runnable {

    private final int pageId;

    final HomeActivity activity;

    HomeNavigationTask(HomeActivity homeActivity, int intent) {
        this.activity = homeActivity;
        pageId = intent;
    }

    @Override
    public void run() {
        // Example: page 3 with a null portal user id starts UserManageActivity; with a non-null id
        // it starts TransactionTransferActivity. Values outside 0 to 5 start nothing.
        switch(pageId) {
        case 0:
            activity.currentIntent = new Intent(activity, UserManageActivity.class);
            activity.startActivity(activity.currentIntent);
            break;
        case 1:
            if (activity.application.getPortalUserId() == null) {
                activity.currentIntent = new Intent(activity, UserManageActivity.class);
                activity.startActivity(activity.currentIntent);
                // This break inside the null check leaves the switch, so the transaction screen
                // below is skipped.
                break;
            }
            activity.currentIntent = new Intent(activity, TransactionBalanceActivity.class);
            activity.startActivity(activity.currentIntent);
            break;
        case 2:
            if (activity.application.getPortalUserId() == null) {
                activity.currentIntent = new Intent(activity, UserManageActivity.class);
                activity.startActivity(activity.currentIntent);
                break;
            }
            activity.currentIntent = new Intent(activity, TransactionECActivity.class);
            activity.startActivity(activity.currentIntent);
            break;

        case 3:
            if (activity.application.getPortalUserId() == null) {
                activity.currentIntent = new Intent(activity, UserManageActivity.class);
                activity.startActivity(activity.currentIntent);
				break;
			}
			activity.currentIntent = new Intent(activity,
					TransactionTransferActivity.class);
			activity.startActivity(activity.currentIntent);
			break;

        case 4:
            if (activity.application.getPortalUserId() == null) {
                activity.currentIntent = new Intent(activity, UserManageActivity.class);
                activity.startActivity(activity.currentIntent);
                break;
            }
            // Page 4 leads to the QR capture screen, guarded by the same portal user id check as
            // the other transaction pages.
            activity.currentIntent = new Intent(activity, CaptureActivity.class);
            activity.startActivity(activity.currentIntent);
            break;
        case 5:
            if (activity.application.getPortalUserId() == null) {
                activity.currentIntent = new Intent(activity, UserManageActivity.class);
                activity.startActivity(activity.currentIntent);
                break;
            }
            activity.currentIntent = new Intent(activity, LatestTransactionsActivity.class);
            activity.startActivity(activity.currentIntent);
            break;
        default:
            break;
    }
    }
}
