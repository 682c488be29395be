/*
 * Converts between byte arrays and lowercase hex text with two characters per byte.
 */
package com.ixreno.transport.util;

public class HexUtil {
    private static String simpleName;

    static {
        simpleName = HexUtil.class.getSimpleName();
    }

    public static String toHex(byte[] bytes) {

        if (bytes != null){
            StringBuffer sb = new StringBuffer();
            int len = bytes.length;
            for (int j = 0; j < len; j++) {
                // Pads values below 0x10 so every byte takes two characters; for example, 0x0a
                // becomes 0a. A null array gives an empty string.
                if ((bytes[j] & 0xFF) < 0x10) {
                    sb.append('0');
                }
                sb.append(Integer.toHexString(bytes[j] & 0xFF));
            }
            return sb.toString();
        }
        return "";
    }

    public static byte[] fromHex(String s) {
        // Null, empty or odd-length input returns null. A pair that is not hex makes parseInt
        // throw NumberFormatException.
        if (s == null || s.length() == 0 || s.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[s.length() / 2];
        StringBuffer sb = new StringBuffer(s);
        for (int i = 0; i < sb.length() - 1; i = i + 2) {
            String temp = s.substring(i, i + 2);
            bytes[i / 2] = (byte) Integer.parseInt(temp, 16);
        }
        return bytes;
    }
}
