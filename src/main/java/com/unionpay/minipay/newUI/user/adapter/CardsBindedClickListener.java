/*
 * Handles a tap on a bound-card row. It reads the terminal serial and card object from the view
 * tags set by CardsBindedAdapter, passes them as extras to the card transaction detail screen, and
 * then finishes the current activity.
 */
package com.unionpay.minipay.newUI.user.adapter;

import android.content.Intent;
import android.view.View;

import com.unionpay.minipay.app.R;
import com.unionpay.minipay.newUI.UserManage.UserManageCardTransDetailActivity;
import com.unionpay.minipay.newUI.user.model.DataGetCardsBindedInfo;

class CardsBindedClickListener implements View.OnClickListener {
	CardsBindedClickListener(CardsBindedAdapter adapter) {
		this.adapter = adapter;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_cards_binded_list_item_card:
			String termSn = (String)v.getTag(R.id.tag_termSn);
			// The card tag is dereferenced without a null check, so every row wired to this
			// listener must carry it.
			DataGetCardsBindedInfo dataCardsBindedInfo = (DataGetCardsBindedInfo)v.getTag(R.id.tag_cardInfo);
			
			Intent intent = new Intent(adapter.activity, UserManageCardTransDetailActivity.class);
			if (termSn != null)
				intent.putExtra("termId_binded", termSn);
			
			if (dataCardsBindedInfo.getBankNm() != null)
				intent.putExtra("bank_name", dataCardsBindedInfo.getBankNm());
			
			if (dataCardsBindedInfo.getCard() != null)
				intent.putExtra("card_no", dataCardsBindedInfo.getCard());
			
			// Put even when the card number is null, unlike card_no above.
			intent.putExtra("card_no_trans", dataCardsBindedInfo.getCard());
			
			adapter.activity.startActivity(intent);
			adapter.activity.finish();
		}
	}

	final CardsBindedAdapter adapter;
	
}
