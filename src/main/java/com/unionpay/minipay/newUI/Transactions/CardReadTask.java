/*
 * Reads a card through the payment client's NFC session and parses the card number from the raw
 * data. With a number, it queries the bank name, reads the balance and posts it to the UI thread;
 * without one, it posts an insert-card hint. The activity's session helper is dismissed after
 * either branch.
 */
package com.unionpay.minipay.newUI.Transactions;

class CardReadTask implements Runnable {
    final TransactionECActivity activity;

    CardReadTask(TransactionECActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.nfcSession = activity.app.getPaymentClient();
        byte[] nfcSessionContext = activity.nfcSession.readCardData();
        activity.cardNo = activity.parseCardField(nfcSessionContext);
        String balance;
        if (activity.cardNo != null) {
            activity.queryBankName();
            balance = activity.nfcSession.readBalance();
            // A null balance posts nothing to the UI.
            if (balance != null) {
                activity.runOnUiThread(new ShowResultRunnable(this, balance));
            }
        } else {
            activity.runOnUiThread(new ShowInsertCardHint(this));
        }
        activity.sessionHelper.dismiss();
    }
}
