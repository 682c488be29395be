/*
 * Selection listener for the discount list: it stores the chosen position on the activity as
 * selectedDiscountIndex, then calls applyDiscount.
 */
package com.unionpay.minipay.newUI.qrcode;

import android.view.View;
import android.widget.AdapterView;

class ResultItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final ShowResultActivity activity;
	ResultItemSelectedListener(ShowResultActivity activity) {
		this.activity = activity;
	}
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view,
            int position, long id) {
    	activity.selectedDiscountIndex = (int)position;
    	activity.applyDiscount();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
