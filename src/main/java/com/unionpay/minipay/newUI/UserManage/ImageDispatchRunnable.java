/*
 * Runs one request on the reset password image screen, chosen by the activity's requestType:
 * "requestImg" calls requestImage and "checkImg" calls checkImage.
 */
package com.unionpay.minipay.newUI.UserManage;

class ImageDispatchRunnable implements Runnable
{
    final UserManageResetPasswordImageActivity activity;

    ImageDispatchRunnable(UserManageResetPasswordImageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        if (activity.requestType.equals("requestImg"))
        {
            activity.requestImage();
        }
        else if (activity.requestType.equals("checkImg"))
        {
            activity.checkImage();
        }
        // A requestType matching neither value runs no request, but the progress indicator is
        // still hidden.
        activity.sessionManager.hideProgress();
    }
}
