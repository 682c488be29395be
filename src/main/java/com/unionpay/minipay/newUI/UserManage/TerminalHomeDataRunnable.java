/*
 * Fills the terminal home screen from the activity's termsResult, setting the bind count text and
 * a new TermsBindedAdapter for the terminal list.
 */
package com.unionpay.minipay.newUI.UserManage;

import com.unionpay.minipay.newUI.user.adapter.TermsBindedAdapter;
import com.unionpay.minipay.newUI.user.model.DataGetTermsBinded;

import java.util.ArrayList;

class TerminalHomeDataRunnable implements Runnable
{
    final UserManageUserTerminalManageHomeActivity activity;

    TerminalHomeDataRunnable(UserManageUserTerminalManageHomeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        String bindNum = activity.termsResult.getBindCardNum();
        // A null count leaves the text view showing whatever it had before.
        if (bindNum != null)
        {
            activity.termsCountText.setText(bindNum);
        }
        ArrayList<DataGetTermsBinded> termList = activity.termsResult.getData();
        // A null or empty terminal list keeps the previous adapter, so an empty result does not
        // clear a list shown earlier.
        if (termList != null && termList.size() > 0)
        {
            TermsBindedAdapter adapter = new TermsBindedAdapter(activity, termList);
            activity.termsList.setAdapter(adapter);
        }
    }

}
