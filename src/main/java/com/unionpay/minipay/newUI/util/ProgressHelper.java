/*
 * Holds one ProgressDialog, which init creates on the given activity with the loading string.
 * Neither the back key nor a touch outside can cancel the dialog, so only dismiss closes it. show,
 * setMessage and dismiss forward to it and do nothing before init has run; the remaining methods
 * each call one of those three.
 */
package com.unionpay.minipay.newUI.util;

import android.app.Activity;
import android.app.ProgressDialog;

import com.unionpay.minipay.app.R;

public class ProgressHelper {
    private ProgressDialog progressDialog;

    public void show() {
        if (this.progressDialog != null) {
            this.progressDialog.show();
        }
    }

    public void init(Activity via) {
        this.progressDialog = new ProgressDialog(via);
        this.progressDialog.setMessage(via.getString(R.string.loading));
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setCancelable(false);
    }

    public void setMessage(String msg) {
        if (this.progressDialog != null) {
            this.progressDialog.setMessage(msg);
        }
    }

    public void dismiss() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    // The screens call the same two actions under these names too.
    public void start() { dismiss(); }

    public void hideProgress() { dismiss(); }

    public void close() { dismiss(); }

    public void finish() { dismiss(); }

    public void showProgress() { show(); }

    public void refresh() { show(); }

    public void showMessage(String msg) { setMessage(msg); }
}
