package com.unionpay.minipay.newUI.util;

import android.util.Base64;

/** Base64 of the terminal information that the transaction requests carry. */
public final class ByteEncoder {

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
