/*
 * Handles clicks on UserManageUserTerminalManageActivity. Back finishes it, and disconnect powers
 * off the Bluetooth command channel and closes the screen. Unbinding goes through the activity's
 * confirmUnbind, and card query opens UserManageTermCardListActivity for the current termId. The
 * transaction detail and terminal search entries only show a fixed toast.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.unionpay.minipay.app.R;
import com.unionpay.minipay.device.BluetoothCommandChannel;
import com.unionpay.minipay.newUI.ToastUtil;

class UserTerminalClickListener implements View.OnClickListener
{
    final UserManageUserTerminalManageActivity activity;

    UserTerminalClickListener(UserManageUserTerminalManageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        Intent intent;
        switch (view.getId())
        {
        case R.id.btn_activity_header_back:
            activity.finish();
            break;

        case R.id.tv_terminal_manage_user_terminal_disconnect:
            // When the app is not ready or has no command channel, nothing is powered off, yet the
            // toast still shows and the screen still finishes.
            if (activity.app.isReady())
            {
                BluetoothCommandChannel channel = activity.app.getCommandChannel();
                if (channel != null)
                {
                    channel.powerOff();
                    channel.setUseBle(false);
                    activity.app.setTerminalName("");
                }
            }
            ToastUtil.showToast(activity, "蓝牙连接已断开", Toast.LENGTH_SHORT);
            activity.finish();
            break;

        case R.id.tv_terminal_manage_user_terminal_unbinding:
        {
            activity.confirmUnbind();
        }
            break;

        case R.id.ll_terminal_manage_user_terminal_card_query:
            intent = new Intent(activity, UserManageTermCardListActivity.class);
            // The terminal id goes under the "termId_binded" extra, and this screen is finished
            // right after the card list screen starts.
            intent.putExtra("termId_binded", activity.termId);
            activity.startActivity(intent);
            activity.finish();
            break;

        case R.id.ll_terminal_manage_user_terminal_trans_detail:
            // This entry and the terminal search entry show the same fixed toast and do nothing
            // else.
            ToastUtil.showToast(activity, "敬请期待", Toast.LENGTH_SHORT);
            break;

        case R.id.ll_terminal_manage_user_terminal_search_terminal:
            ToastUtil.showToast(activity, "敬请期待", Toast.LENGTH_SHORT);
            break;

        default:
            break;
        }
    }
}
