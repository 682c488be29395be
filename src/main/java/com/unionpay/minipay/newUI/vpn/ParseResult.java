/*
 * Offsets and a length that CupCertParser.parseCupCert fills; unmatched name offsets stay 0.
 */
package com.unionpay.minipay.newUI.vpn;

public class ParseResult {
    public int certLength;
    public int certOffset;
    public int primaryOffset;
    public int secondaryOffset;
}
