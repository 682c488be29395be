/*
 * Routes clicks on the other-app screen by view id. Back finishes the activity. The card entry
 * starts request 16 when a device is ready, or opens terminal management otherwise. The other
 * entry only shows a toast.
 */
package com.unionpay.minipay.newUI.OtherApp;

import android.view.View;
import android.widget.Toast;

import com.unionpay.minipay.app.R;
import com.unionpay.minipay.newUI.ToastUtil;

class OtherAppClickListener implements View.OnClickListener
{
    final OtherAppActivity activity;
    
    OtherAppClickListener(OtherAppActivity activity)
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
        case R.id.ll_other_app_yuetongcard:
            // When no device is ready, isDeviceReady has already shown its toast before the
            // terminal management screen opens.
            if (this.activity.isDeviceReady()) {
                this.activity.handleAction(16);
            } else {
                this.activity.openTerminalManage();
            }
            break;
        case R.id.ll_other_app_china_petro:
            ToastUtil.showToast(this.activity, "敬请期待", Toast.LENGTH_LONG);
            break;
        }
    }
}
