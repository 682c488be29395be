/*
 * Carries the balance text read by CardReadTask onto the UI thread and hands it to the activity's
 * showBalance.
 */
package com.unionpay.minipay.newUI.Transactions;

class ShowResultRunnable implements Runnable {
    final CardReadTask task;
    private final String text;

    ShowResultRunnable(CardReadTask task, String text) {
        this.task = task;
        this.text = text;
    }

    public void run() {
        task.activity.showBalance(text);
    }
}
