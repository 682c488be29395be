/*
 * Clears the application's conversation key on message 99, the code CountdownTask sends when its
 * countdown runs out; other codes are ignored.
 */
package com.unionpay.minipay.newUI;

import android.os.Handler;
import android.os.Message;

class ExitMessageHandler extends Handler
{
    final CommonApplication app;

    ExitMessageHandler (CommonApplication app) {
        super ();
        this.app = app;
    }

    @Override
    public void handleMessage (Message msg) {
        switch (msg.what) {
            case 99:
                app.setConversationKey(null);
                break;
            default:
                break;
        }
    }
}
