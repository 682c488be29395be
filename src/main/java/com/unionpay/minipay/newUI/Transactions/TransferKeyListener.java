/*
 * Key listener for the nickname and amount inputs: Enter hides the soft keyboard when the input
 * method is active and is consumed, while other keys pass through.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class TransferKeyListener implements View.OnKeyListener {
	final TransactionTransferActivity activity;
	TransferKeyListener(TransactionTransferActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) v.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
			// Enter is consumed on both its down and up events, so the field never receives it.
			return true;
		}
		return false;
	}
}
