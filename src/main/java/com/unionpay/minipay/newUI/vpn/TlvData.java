/*
 * Result of one CupCertParser.parseTlv call. It holds the class and constructed bits in place, the
 * tag number, and the absolute content offset and length. Its status is 1 on success and stays -1
 * on failure.
 */
package com.unionpay.minipay.newUI.vpn;

import com.unionpay.minipay.newUI.util.HexUtil;

public class TlvData {
    byte classBits;
    byte constructedBits;
    int contentLength;
    int contentOffset;
    int status;
    byte tagNumber;

    /**
     * Joins the three header bytes as six hex digits with offset, length and status, unseparated;
     * e.g. 0, 32, 16, offset 4, length 266, status 1 give 00201042661.
     */
    public String toString() {
        byte[] tagBytes = new byte[]{this.classBits, this.constructedBits, this.tagNumber};
        String str = new StringBuilder(String.valueOf("")).append(HexUtil.bytesToHexUpper(tagBytes)).toString();
        str = new StringBuilder(String.valueOf(str)).append(this.contentOffset).toString();
        str = new StringBuilder(String.valueOf(str)).append(this.contentLength).toString();
        return new StringBuilder(String.valueOf(str)).append(this.status).toString();
    }
}
