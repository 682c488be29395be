package com.vpnpay.common.client;

import java.util.Arrays;
import java.util.Collection;

/**
 * Stand-in for the maker's phone-NFC card library (not available): the error codes that its card
 * calls answer with in place of data.
 */
public class ErrorCodeList {
    public static final String ERR_NOTAG = "ERR_NOTAG";
    public static final String ERR_NFCCONNECT = "ERR_NFCCONNECT";

    public static final Collection<String> errorCodes = Arrays.asList(ERR_NOTAG, ERR_NFCCONNECT);
}
