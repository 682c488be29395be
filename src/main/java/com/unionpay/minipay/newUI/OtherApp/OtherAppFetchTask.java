/*
 * Worker-thread job that runs fetchConversationKey for its stored request code and then dismisses
 * the progress indicator, whether or not a key was obtained.
 */
package com.unionpay.minipay.newUI.OtherApp;

class OtherAppFetchTask implements Runnable
{
    private final int requestCode;
    final OtherAppActivity activity;
    
    OtherAppFetchTask(OtherAppActivity activity, int requestCode)
    {
        this.activity = activity;
        this.requestCode = requestCode;
    }
    
    @Override
    public void run()
    {
        this.activity.fetchConversationKey(this.requestCode);
        this.activity.keyManager.dismiss();
    }
}
