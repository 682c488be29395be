/*
 * Reruns the transaction detail query on the activity, then hides the progress indicator once
 * queryCardTransDetail has returned.
 */
package com.unionpay.minipay.newUI.UserManage;

class CardTransDetailRefreshRunnable implements Runnable
{
    final UserManageCardTransDetailActivity activity;

    CardTransDetailRefreshRunnable(UserManageCardTransDetailActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.queryCardTransDetail();
        activity.cardTransManager.hideProgress();
    }

}
