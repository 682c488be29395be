/*
 * Turns colon-separated hexadecimal MAC address text into a long by adding four bits per hex
 * digit, and holds three such addresses parsed once when the class loads. Any text that cannot be
 * parsed becomes 0.
 */
package com.unionpay.minipay.newUI.TerminalManage.bt;

public class MacAddress {
    public static long primaryAddress = parseAddress("00:12:6f:26:f3:00");
    public static long secondaryAddress = parseAddress("00:12:6f:27:f1:00");
    public static long tertiaryAddress = parseAddress("00:12:6f:27:80:17");
    /**
     * Returns 0 to 15 for a hex digit in either case, or -1 for any other character so that
     * parseAddress can reject the text.
     */
    private static byte hexDigitValue(char digit) {
        if ('a' <= digit && digit <= 'f') {
            return (byte) ((digit - 'a') + 10);
        } else if ('A' <= digit && digit <= 'F') {
            return (byte) ((digit - 'A') + 10);
        } else if ('0' <= digit && digit <= '9') {
            return (byte) (digit - '0');
        } else {
            return -1;
        }
    }

    public static boolean isValid(String address) {
        return false;
    }

    /**
     * Needs exactly 17 characters and skips each ':'. For example, "00:00:00:00:01:2A" gives
     * 0x12A, which is 298. Null, a wrong length or a non-hex character gives 0.
     */
    public static long parseAddress(String address) {
        long value = 0;
        if (address != null && address.length() == 17) {
            for (int i = 0; i < address.length(); i++) {
                char digit = address.charAt(i);
                if (':' != digit) {
                    byte digitValue = hexDigitValue(digit);

                    if (0 <= digitValue) {
                        // Shifts the earlier digits up one nibble and puts the new digit in the
                        // low four bits.
                        value = (value << 4) | digitValue;
                    } else {
                        return 0;
                    }
                }
            }
        } else {
            return 0;
        }
        return value;
    }
}
