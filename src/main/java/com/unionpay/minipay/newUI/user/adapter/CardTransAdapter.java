/*
 * Feeds a list view with card transactions. Each row is a new inflation of card_trans_list_item,
 * filled with the date, amount, merchant, type and currency of the entry at that position. The
 * list is held by reference, so changes the caller makes to it show up in getCount.
 */
package com.unionpay.minipay.newUI.user.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.unionpay.minipay.app.R;
import com.unionpay.minipay.newUI.user.model.DataGetCardTransDetail;

import java.util.ArrayList;

public class CardTransAdapter extends BaseAdapter {

	private ArrayList<DataGetCardTransDetail> transList;
	private android.app.Activity activity;
	private LayoutInflater inflater;
	
	public CardTransAdapter(Activity activity, ArrayList<DataGetCardTransDetail> transList) {
		this.activity = activity;
		this.transList = transList;
		this.inflater = LayoutInflater.from(activity);
	}
	
	public int getCount() {
		return transList.size();
	}

	public Object getItem(int arg0) {
		// Always returns null, so callers must read entries from the list itself.
		return null;
	}

	public long getItemId(int arg0) {
		// The position doubles as the row id.
		return arg0;
	}

	public android.view.View getView(int posiotn, android.view.View convertView, android.view.ViewGroup parent) {
		// The recycled convertView is ignored and a new row is inflated on every call.
		convertView = inflater.inflate(R.layout.card_trans_list_item, null);
		if (convertView != null) {
			TextView txtViewDate = convertView.findViewById(R.id.tv_card_trans_list_item_date);
			TextView txtViewAmount = convertView.findViewById(R.id.tv_card_trans_list_item_amount);
			TextView txtViewMerchName = convertView.findViewById(R.id.tv_card_trans_list_item_merchName);
			TextView txtViewTransType = convertView.findViewById(R.id.tv_card_trans_list_item_transType);
			TextView txtViewCurrency = convertView.findViewById(R.id.tv_card_trans_list_item_currency);
			
			DataGetCardTransDetail dataCardTransList = transList.get(posiotn);
			
			// The date is shown only when transTime has at least 12 characters; e.g.
			// "123456789012" becomes "1234/56/78 90:12", and any characters after the twelfth are
			// dropped. A shorter or null value leaves the date view as the layout sets it.
			if (dataCardTransList.getTransTime() != null && (dataCardTransList.getTransTime().length() >= 12)) {
				String dateStr = "";
				String transTime = dataCardTransList.getTransTime();
				dateStr+=transTime.substring(0, 4);
				dateStr+="/";
				dateStr+=transTime.substring(4, 6);
				dateStr+="/";
				dateStr+=transTime.substring(6, 8);
				dateStr+=" ";
				dateStr+=transTime.substring(8, 10);
				dateStr+=":";
				dateStr+=transTime.substring(10, 12);
				txtViewDate.setText(dateStr);
			}
			
			txtViewAmount.setText(dataCardTransList.getTransAmount());
			txtViewMerchName.setText(dataCardTransList.getMchntName());
			txtViewTransType.setText(dataCardTransList.getTransTp());
			txtViewCurrency.setText(dataCardTransList.getTransCurr());
		}
		
		return convertView;
	}

}
