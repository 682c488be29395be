package com.lannenex.card.reader;

import android.content.Context;
import android.nfc.NfcAdapter;

/**
 * Whether the phone can read a card over NFC.
 */
public class CardReader {

    public static boolean isNfcSupported(Context context) {
        return NfcAdapter.getDefaultAdapter(context) != null;
    }

    public static boolean isNfcEnabled(Context context) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        return adapter != null && adapter.isEnabled();
    }
}
