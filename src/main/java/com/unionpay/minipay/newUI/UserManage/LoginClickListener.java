/*
 * Routes clicks on the login screen by view id. Back and cancel finish UserManageLoginActivity,
 * and the refresh and check-code views both restart the login session. The login button starts the
 * register session only after validateInput passes, and the register link opens
 * UserManageRegisterActivity.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.content.Intent;
import android.view.View;

import com.unionpay.minipay.app.R;

class LoginClickListener implements View.OnClickListener
{
    final UserManageLoginActivity activity;

    LoginClickListener(UserManageLoginActivity userManageLoginActivity)
    {
        activity = userManageLoginActivity;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.btn_activity_header_back:
            activity.finish();
            break;

        case R.id.iv_user_manage_login_activity_refresh:
        case R.id.iv_user_manage_login_activity_checkcode:
        {
            activity.startLoginSession();
        }
            break;

        case R.id.tv_user_manage_login_activity_login:
        {
            // When validateInput returns false, the click ends here and no session is started.
            boolean result = activity.validateInput();
            if (result)
            {
                activity.startRegisterSession();
            }
        }
            break;

        case R.id.tv_user_manage_login_activity_cancel:
            activity.finish();
            break;

        case R.id.tv_user_manage_login_activity_register:
        {
            // The intent is stored in the activity's intent field before being started, so it
            // stays readable there afterwards.
            activity.intent = new Intent(activity, UserManageRegisterActivity.class);
            activity.startActivity(activity.intent);
        }
            break;

        default:
            break;
        }
    }

}
