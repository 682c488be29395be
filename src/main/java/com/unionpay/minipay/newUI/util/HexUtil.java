/*
 * Static helpers that convert between bytes and hex text, two digits per byte. byteToHex and
 * bytesToHex give lowercase through Integer.toString, and the other encoders give uppercase.
 * bytesToInt reads the bytes from offset to the end as one big-endian number.
 */
package com.unionpay.minipay.newUI.util;

public final class HexUtil {
    private static final char[] hexDigits;
    private static String hexDigitString;

    static {
        hexDigitString = "0123456789ABCDEF";
        hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    }

    /**
     * Returns the character's index in the uppercase digit string. Lowercase or non-hex characters
     * give -1.
     */
    public static byte hexCharToByte(char ch) {
        return (byte) hexDigitString.indexOf(ch);
    }

    public static int bytesToInt(byte[] a, int offset) {
        int b = 0;
        int i = 0;
        while (true) {
            if (i >= a.length - offset) {
                break;
            }
            // Big-endian: {0x01, 0x02} read from offset 0 gives 0x0102 = 258. Only up to four
            // bytes fit, since int shift distances are taken mod 32.
            int shift = ((a.length - offset - 1) - i) * 8;
            b += (a[i + offset] & 255) << shift;
            i++;
        }
        return b;
    }

    public static String byteToHex(byte b) {
        // Adding 256 forces three digits, so substring(1) keeps a zero-padded pair; e.g. 10
        // becomes 10a and then 0a.
        return Integer.toString((b & 255) + 256, 16).substring(1);
    }

    public static String bytesToHex(byte[] a) {
        String str = "";
        for (int i = 0; i < a.length; i++) {
            str = new StringBuilder(String.valueOf(str)).append(Integer.toString((a[i] & 255) + 256, 16).substring(1)).toString();
        }
        return str;
    }

    public static String bytesToHexRange(byte[] a, int offset, int size) {
        char[] buf = new char[(size * 2)];
        int o = 0;
        for (int i = offset; i < offset + size; i++) {
            // The & 15 after the shift drops the sign bits of negative bytes, so 0xF3 gives F3.
            buf[o++] = hexDigits[(a[i] >> 4) & 15];
            buf[o++] = hexDigits[a[i] & 15];
        }
        return new String(buf);
    }

    public static byte[] hexToBytes(String str) {
        if (str == null || str.equals("")) {
            return null;
        }
        str = str.toUpperCase();
        // Input is uppercased first. An odd length ignores the last character, e.g. abc gives the
        // single byte 0xAB.
        int len = str.length() / 2;
        char[] hexChars = str.toCharArray();
        byte[] strByte = new byte[len];
        for (int i = 0; i < len; i++) {
            strByte[i] = (byte) (hexCharToByte(hexChars[i * 2]) << 4);
            strByte[i] = (byte) (strByte[i] | (hexCharToByte(hexChars[(i * 2) + 1]) | 0));
        }
        return strByte;
    }

    public static String bytesToHexUpper(byte[] src) {
        int i;
        char[] Buffer = new char[(src.length * 2)];
        for (i = 0; i < src.length; i++) {
            char temp = (char) ((char) (((src[i] & 240) >> 4) & 15));
            int i2 = i * 2;
            // '\t' is 9, so nibbles 10..15 become 'A'..'F' and 0..9 become '0'..'9'; e.g. 0x3C
            // gives 3C.
            if (temp > '\t') {
                temp = (char) ((65 + temp) - 10);
            } else {
                temp = (char) (48 + temp);
            }
            Buffer[i2] = temp;
            temp = (char) ((char) (src[i] & 15));
            i2 = (i * 2) + 1;
            if (temp > '\t') {
                temp = (char) ((65 + temp) - 10);
            } else {
                temp = (char) (48 + temp);
            }
            Buffer[i2] = temp;
        }
        return new String(Buffer);
    }
}
