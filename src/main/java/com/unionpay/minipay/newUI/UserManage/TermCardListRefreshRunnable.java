package com.unionpay.minipay.newUI.UserManage;

class TermCardListRefreshRunnable implements Runnable
{
    final UserManageTermCardListActivity activity;

    TermCardListRefreshRunnable(UserManageTermCardListActivity activity2)
    {
        activity = activity2;
    }

    @Override
    public void run()
    {
        activity.loadCardList();
        // Runs after loadCardList returns, closing the progress shown before loading.
        activity.sessionManager.hideProgress();
    }
}
