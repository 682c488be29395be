/*
 * Lists the user's bound cards with the bank name and card number on each row. Each row's card
 * layout is tagged with the terminal serial and the card object, so the shared
 * CardsBindedClickListener can open the transaction detail screen. One listener instance serves
 * every row and reads the row's data from the view tags, not from a position.
 */
package com.unionpay.minipay.newUI.user.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.unionpay.minipay.app.R;
import com.unionpay.minipay.newUI.user.model.DataGetCardsBindedInfo;

import java.util.ArrayList;

public class CardsBindedAdapter extends BaseAdapter {
	Activity activity;
	String cardNoTrans;
	private ArrayList<DataGetCardsBindedInfo> cards;
	private LayoutInflater inflater;
	private String termSn;
	
	public CardsBindedAdapter(Activity activity, ArrayList<DataGetCardsBindedInfo> cards, String termSn, String cardNoTran) {
		this.activity = activity;
		this.cards = cards;
		this.termSn = termSn;
		this.cardNoTrans = cardNoTran;
		this.inflater = LayoutInflater.from(activity);
	}
	
	public int getCount() {
		return cards.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public android.view.View getView(int position, android.view.View convertView, ViewGroup parent) {
		// A new row is inflated on each call; the list's convertView is not reused.
		convertView = inflater.inflate(R.layout.cards_binded_list_item, null);
		if (convertView != null) {
			TextView textViewbBankName = convertView.findViewById(R.id.tv_cards_binded_list_item_bankName);
			TextView textViewCardNo = convertView.findViewById(R.id.tv_cards_binded_list_item_cardNo);
			textViewbBankName.setText(cards.get(position).getBankNm());
			textViewCardNo.setText(cards.get(position).getCard());
			
			View ll = convertView.findViewById(R.id.ll_cards_binded_list_item_card);
			// Both tags use resource ids as keys, and CardsBindedClickListener reads them back
			// with the same ids.
			ll.setTag(R.id.tag_termSn, termSn);
			ll.setTag(R.id.tag_cardInfo, cards.get(position));
			ll.setOnClickListener(clickListener);
		}
		return convertView;
	}
	
	/**
	 * Created with this adapter while the adapter is being constructed; the listener uses only the
	 * adapter's activity field, and only when a click happens.
	 */
	private View.OnClickListener clickListener = new CardsBindedClickListener(this);
}
