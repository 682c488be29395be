/*
 * Creates an SslChannel bound to the given Android Context, a new one per call.
 */
package com.d.a.secchannel;

import android.content.Context;

public class CryptoFactory {
    public static SslChannel create(Context context) {
        return new SslChannel(context);
    }
}
