/*
 * Static helpers convert between byte arrays, hex text and integers, and format amounts in cents
 * as yuan text. The parseInt variants all go through toHex and then Integer.valueOf, so bytes are
 * read big-endian as a string of hex digit pairs. The class holds no mutable state beyond its
 * digit table.
 */
package com.bt.device;

import java.util.Locale;

public final class HexStrings {
	private static final char[] hexDigits = {'0','1','2','3','4','5','6','7','8','9',
        								 	'A','B','C','D','E','F'};
	public static final Boolean enabled = true;
	
    // 将以分为单位的金额格式化为元
    public static String formatAmount(String hex, int radix) {
        // The text is parsed in the caller's radix; for example "4D2" with radix 16 is 1234 cents,
        // which formats as "12.34元".
        long amount = Long.valueOf(hex, radix);

        String temp;

        // Splits yuan from cents; 1205 gives "12." and then a remainder of 5, which is below 10
        // and is zero-padded to "12.05".
        if (amount >= 100) {
            temp = amount / 100 + ".";
            amount = amount % 100;
            if (amount < 10) {
                temp = temp + '0' + amount;
            } else {
                temp += amount;
            }
        } else if (amount >= 10) {
            temp = "0." + amount;
        } else {
            temp = "0.0" + amount;
        }
        temp += "元";

        return temp;
    }

    public static String toHex(byte[] hex) {
        return toHex(hex, hex.length);
    }

    public static String toHex(byte[] hex, int length) {
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // Masking with 0xFF stops sign extension, so a byte of -1 gives "ff" and not
            // "ffffffff"; single digits are then padded to two.
            String s = Integer.toHexString(0xFF & hex[i]);
            if (s.length() == 1) {
                str.append("0" + s);
            } else {
                str.append(s);
            }
        }
        // Only the first length bytes are read, so length must not exceed the array size or
        // indexing throws.
        return str.toString().toUpperCase(Locale.CHINESE);
    }

    public static String toHexRange(byte[] source, int start, int length) {
    	char[] output = new char[length * 2];
    	int index = 0;
    	int end = start + length;
    	
    	for (int i=start; i<end; i++) {
    		byte t = source[i];
    		// Shifting and then masking keeps each index in 0..15 even for negative bytes; 0xA5
    		// gives 'A' then '5'.
    		output[index++] = hexDigits[(t >> 4) & 0xf];
    		output[index++] = hexDigits[t & 0xf];
    	}
    	
    	return new String(output);
    }
    
    public static boolean isNonZero(int i) {
    	return i != 0 ? true : false;
    }

    /**
     * Returns null for null or empty input and throws for odd length; a non-hex pair makes
     * Integer.decode throw NumberFormatException.
     */
    public static byte[] hexToBytes(String str) {
        if (str == null) {
            return null;
        } else if (str.length() == 0) {
            return null;
        } else if (str.length() % 2 == 1) {
            throw new IllegalArgumentException("length error");
        } else {
            byte[] data = new byte[str.length() / 2];
            for (int i = 0; i < str.length(); i += 2) {
                int temp = Integer.decode("0X" + str.substring(i, i + 2));
                data[i / 2] = (byte) temp;
            }
            return data;
        }
    }

    public static int parseInt(byte[] bytes) {
        return parseInt(bytes, 16);
    }

    public static int parseInt(byte[] bytes, int radix) {
        return parseIntRadix(bytes, bytes.length, radix);
    }

    /**
     * end is exclusive, so copyRange(b, 2, 5) returns three bytes; an end below start makes the
     * array size negative and throws.
     */
    public static byte[] copyRange(byte[] source, int start, int end) {
        byte[] result = new byte[end - start];

        int i = 0;
        while (start < end) {
            result[i++] = source[start++];
        }

        return result;
    }
    
    /**
     * The bytes are always written as hex text but then parsed in the given radix, so bytes 0x12
     * 0x34 with radix 10 give 1234; four bytes with the top bit set exceed int range and throw
     * NumberFormatException.
     */
    public static int parseIntRadix(byte[] bytes, int length, int radix) {
        String hex = toHex(bytes, length);
        return Integer.valueOf(hex, radix).intValue();
    }
}
