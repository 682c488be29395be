/*
 * Reloads the card list on the activity, then hides the progress indicator after loadCardList
 * returns.
 */
package com.unionpay.minipay.newUI.UserManage;

class TermCardListRefreshRunnable implements Runnable
{
    final UserManageTermCardListActivity activity;

    TermCardListRefreshRunnable(UserManageTermCardListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.loadCardList();
        activity.sessionManager.hideProgress();
    }
}
