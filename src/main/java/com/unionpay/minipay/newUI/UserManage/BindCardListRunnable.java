package com.unionpay.minipay.newUI.UserManage;

import com.unionpay.minipay.newUI.user.adapter.CardsBindedAdapter;
import com.unionpay.minipay.newUI.user.model.DataGetCardsBinded;
import com.unionpay.minipay.newUI.user.model.DataGetCardsBindedInfo;

import java.util.ArrayList;

class BindCardListRunnable implements Runnable
{
    final UserManageTermCardListActivity activity;

    BindCardListRunnable(UserManageTermCardListActivity activity2)
    {
        activity = activity2;
    }

    @Override
    public void run()
    {
        DataGetCardsBinded card0 = activity.response.getData();
        // With no data nothing changes, not even the card number text.
        if (card0 != null)
        {
            activity.cardNumText.setText(card0.getCardNum());
            ArrayList<DataGetCardsBindedInfo> data = card0.getCardsList();
            // A null or empty list keeps whatever adapter the list view already has.
            if (card0.getCardsList() != null && card0.getCardsList().size() > 0)
            {
                CardsBindedAdapter adapter = new CardsBindedAdapter(activity, data, activity.termId, card0.getCardNum());
                activity.cardList.setAdapter(adapter);
            }
        }
    }

}
