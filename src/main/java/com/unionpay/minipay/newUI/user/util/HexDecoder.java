/*
 * Converts an array of ASCII hex-digit bytes into packed bytes, two digits per output byte with
 * the high nibble first.
 */
package com.unionpay.minipay.newUI.user.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HexDecoder {

    private static byte hexCharValue(byte value) {

        if (value >= '0' && value <= '9') {
            return (byte) (value - '0');
        } else if (value >= 'A' && value <= 'F') {
            return (byte) (value - 'A' + 10);
        } else if (value >= 'a' && value <= 'f') {
            return (byte) (value - 'a' + 10);
        }

        return (byte) (value - '0');
    }

    public static byte[] hexToBytes(byte[] hexstrs, int hexlength) {

        byte[] result = null;

        if (null != hexstrs) {
            String patternStr = "[a-f0-9A-F]{1,}";

            String testStr = new String(hexstrs);

            Pattern pattern = Pattern.compile(patternStr);
            Matcher matcher = pattern.matcher(testStr);

            // A null array, an empty array or any non-hex byte in the whole array returns null,
            // not an empty array.
            if (matcher.matches()) {// 都是16进制串
                // Reads hexlength digits from the front, and hexlength must not exceed the array
                // length. An odd count rounds up: "ABC" with length 3 gives 0xAB, then 0xC0,
                // because the missing low digit counts as zero.
                result = new byte[(hexlength + 1) / 2];
                int diff = 0;
                for (int i = 0; i < (hexlength + 1) / 2; i++) {
                    result[i] = hexCharValue(hexstrs[diff++]);
                    // The value widens to int, shifts and narrows back, so digit 0xA becomes 0xA0,
                    // stored as -96. Adding the low digit then fills the lower four bits.
                    result[i] <<= 4;
                    if (diff >= hexlength) {
                        result[i] += 0;
                    } else {
                        result[i] += hexCharValue(hexstrs[diff++]);
                    }
                }
            }

        }
        return result;
    }
}
