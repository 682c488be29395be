/*
 * Handles the confirm button of the amount dialog. It hides the loading text, and only when the
 * typed amount is non-empty does it close the dialog and start an EC trade with a JSON request of
 * trade type "02" and the amount.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.content.DialogInterface;

import org.json.JSONObject;

class AmountInputListener implements DialogInterface.OnClickListener {
    final TransactionECActivity activity;

    AmountInputListener(TransactionECActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.hideLoadText();
        String inputNumber = activity.amountInput.getText().toString();
        // Empty input leaves the dialog open and starts no trade.
        if (!inputNumber.equals("")) {
            dialog.dismiss();
            JSONObject jsonInfo = new JSONObject();
            try {
                // Example: typed "15" goes out as trade_amount "1500", because two zeros are
                // appended to the text.
                jsonInfo.put("trade_type", "02");
                // amount is sent in cents
                jsonInfo.put("trade_amount", new StringBuilder(String.valueOf(inputNumber)).append("00").toString());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // If a put throws, the stack trace is printed and the trade still starts with the
            // fields added so far.
            activity.ecService.startTrade(jsonInfo.toString());
        }
    }
}
