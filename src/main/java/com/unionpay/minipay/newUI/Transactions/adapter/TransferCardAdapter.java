/*
 * Builds list rows for saved transfer cards, each showing the issuing bank, the card number in
 * groups of four, and the holder name. A checkbox reveals the enter and delete actions. One shared
 * TransferItemClickListener serves every control in every row; it reads what it needs from view
 * tags set in getView and reports choices to the handler passed in. The adapter keeps the caller's
 * list reference, so changes to that list appear once the list view is refreshed.
 */
package com.unionpay.minipay.newUI.Transactions.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.unionpay.minipay.app.R;
import com.unionpay.minipay.newUI.user.model.DataQueryTransferCardInfo;

import java.util.ArrayList;

public class TransferCardAdapter extends BaseAdapter {
    private View.OnClickListener itemClickListener;
    private ArrayList<DataQueryTransferCardInfo> cardList;
    /**
     * Package-private so TransferItemClickListener can post enter and delete messages through it.
     */
    Handler handler;
    private LayoutInflater inflater;

    public TransferCardAdapter(Context context, Handler handler, ArrayList<DataQueryTransferCardInfo> cardList)
    {
        // A single listener instance is shared by all rows; it tells controls apart by view id.
        this.itemClickListener = new TransferItemClickListener(this);
        this.cardList = cardList;
        this.handler = handler;
        this.inflater = LayoutInflater.from(context);
    }

    // Splits the card number into groups of four separated by spaces.
    private String formatCardNo(String cardNo) {
        // Null or empty input returns an empty string, so the row shows a blank number.
        if ((cardNo == null) || (cardNo.length() == 0))
            return "";
        int length = cardNo.length();
        int i = 0;
        String result = "";
        while (i < length) {
            // The <= test sends a final group of exactly four through this branch, so no trailing
            // space is left. Example: "1234567890123" (13 chars) appends "1234 ", "5678 " and
            // "9012 ", then reaches i=12 with 1 left and appends "3", giving "1234 5678 9012 3".
            if (length - i <= 4) {
                result = new StringBuilder(String.valueOf(result)).append(cardNo.substring(i, length)).toString();
                break;
            }
            String appending1 = new StringBuilder(String.valueOf(result)).append(cardNo.substring(i, i + 4)).toString();
            result = new StringBuilder(String.valueOf(appending1)).append(" ").toString();
            i += 4;
        }
        return result;
    }

    public int getCount() {
        return this.cardList.size();
    }

    /**
     * Always returns null; row data reaches the listener through view tags instead.
     */
    public Object getItem(int arg0) {
        return null;
    }

    /**
     * The row id is simply its position.
     */
    public long getItemId(int arg0) {
        return arg0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is never reused, so all tags and
        // listeners below always belong to this position.
        View view = this.inflater.inflate(R.layout.transaction_transfer_info_list_item, null);
        if (view != null) {
            CheckBox check = view.findViewById(R.id.cb_transfer_info_list_item_check);
            TextView issuer = view.findViewById(R.id.tv_transfer_info_list_item_issuer);
            TextView cardNo = view.findViewById(R.id.tv_transfer_info_list_item_cardNo);
            TextView name = view.findViewById(R.id.tv_transfer_info_list_item_name);
            TextView enterBtn = view.findViewById(R.id.tv_transfer_info_list_item_enter);
            TextView deleteBtn = view.findViewById(R.id.tv_transfer_info_list_item_delete);
            // The checkbox carries its whole row so the listener can find that row's enter and
            // delete buttons.
            check.setTag(view);
            check.setOnClickListener(this.itemClickListener);
            deleteBtn.setOnClickListener(this.itemClickListener);
            // The delete button carries the position and the card's seqId under separate tag keys;
            // the enter button below carries the whole card record.
            deleteBtn.setTag(R.id.tag_position, Integer.valueOf(position));
            deleteBtn.setTag(R.id.tag_seqId, this.cardList.get(position).getSeqId());
            issuer.setText(this.cardList.get(position).getFwdBankNm());
            cardNo.setText(formatCardNo(this.cardList.get(position).getFwdCardNo()));
            name.setText(this.cardList.get(position).getFwdUserNm());
            enterBtn.setTag(this.cardList.get(position));
            enterBtn.setOnClickListener(this.itemClickListener);
        }
        return view;
    }
}
