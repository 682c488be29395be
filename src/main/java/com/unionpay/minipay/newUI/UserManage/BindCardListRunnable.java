/*
 * Fills the terminal card list screen from the card query response held by
 * UserManageTermCardListActivity. It shows the bound-card count, and when the response carries
 * cards it installs a new CardsBindedAdapter on the list view, built with the activity's termId.
 */
package com.unionpay.minipay.newUI.UserManage;

import com.unionpay.minipay.newUI.user.adapter.CardsBindedAdapter;
import com.unionpay.minipay.newUI.user.model.DataGetCardsBinded;
import com.unionpay.minipay.newUI.user.model.DataGetCardsBindedInfo;

import java.util.ArrayList;

class BindCardListRunnable implements Runnable
{
    final UserManageTermCardListActivity activity;

    BindCardListRunnable(UserManageTermCardListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        DataGetCardsBinded boundCards = activity.response.getData();
        if (boundCards != null)
        {
            activity.cardNumText.setText(boundCards.getCardNum());
            ArrayList<DataGetCardsBindedInfo> data = boundCards.getCardsList();
            // A null or empty card list leaves the list view's current adapter in place rather
            // than clearing it.
            if (boundCards.getCardsList() != null && boundCards.getCardsList().size() > 0)
            {
                CardsBindedAdapter adapter = new CardsBindedAdapter(activity, data, activity.termId, boundCards.getCardNum());
                activity.cardList.setAdapter(adapter);
            }
        }
    }

}
