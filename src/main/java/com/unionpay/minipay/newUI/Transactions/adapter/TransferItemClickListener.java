/*
 * Handles clicks from rows built by TransferCardAdapter and picks the action from the clicked
 * view's id. The checkbox shows or hides its own row's enter and delete buttons. Enter and delete
 * do nothing locally; they post messages to the adapter's handler with what codes 1 and 3.
 */
package com.unionpay.minipay.newUI.Transactions.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.unionpay.minipay.app.R;
import com.unionpay.minipay.newUI.user.model.DataQueryTransferCardInfo;

class TransferItemClickListener implements View.OnClickListener {
    final TransferCardAdapter adapter;

    TransferItemClickListener(TransferCardAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.cb_transfer_info_list_item_check:
                // The checkbox tag is the row view set in getView, which scopes the lookups below
                // to that single row.
                View itemView = (View)((CheckBox)v).getTag();
                TextView enterBtn = itemView.findViewById(R.id.tv_transfer_info_list_item_enter);
                TextView deleteBtn = itemView.findViewById(R.id.tv_transfer_info_list_item_delete);
                if (((CheckBox)v).isChecked())
                {
                    enterBtn.setVisibility(View.VISIBLE);
                    deleteBtn.setVisibility(View.VISIBLE);
                } else {
                    // Unchecked, enter stays in the layout but invisible, while delete is removed
                    // from the layout entirely.
                    enterBtn.setVisibility(View.INVISIBLE);
                    deleteBtn.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_transfer_info_list_item_enter:
                DataQueryTransferCardInfo cardInfo = (DataQueryTransferCardInfo)v.getTag();
                // Message what=1 with the card record as obj.
                this.adapter.handler.obtainMessage(1, cardInfo).sendToTarget();
                break;
            case R.id.tv_transfer_info_list_item_delete:
                int position = ((Integer)v.getTag(R.id.tag_position)).intValue();
                Object seqId = v.getTag(R.id.tag_seqId);
                // Message what=3, arg1=1, arg2=row position, obj=the card's seqId, all read from
                // the tags set in getView.
                this.adapter.handler.obtainMessage(3, 1, position, seqId).sendToTarget();
        }
    }
}
