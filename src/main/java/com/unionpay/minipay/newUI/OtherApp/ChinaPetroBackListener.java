/*
 * Click listener that finishes its activity only when the clicked view's id is the header back
 * button; clicks from any other view are ignored.
 */
package com.unionpay.minipay.newUI.OtherApp;

import android.view.View;

import com.unionpay.minipay.app.R;

class ChinaPetroBackListener implements View.OnClickListener
{
    final ChinaPetroActivity activity;
    
    ChinaPetroBackListener(ChinaPetroActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
        case R.id.btn_activity_header_back:
            this.activity.finish();
            break;
        default:
            break;
        }
    }
}
