/*
 * Uppercase hex formatting for byte ranges, optionally space-separated, built from per-nibble
 * lookups in HEX_DIGITS.
 */
package com.peltanex;

public class HexUtil {
	public static final char[] HEX_DIGITS = 
		{ '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    private static final char[] SPACES =
		{' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ' };

	
	public static char nibbleToHex(int nibble) {
	    return HEX_DIGITS[nibble & 0x0f];
	}


	public static String toHex(byte[] data, int start, int end) {
		if(data == null) {
		    return null;
		}
		
		return toHex(data, start, end, false);
	}
	
	/**
	 * Formats data[start] through data[end - 1]; e.g. {0x01, 0xAB} with 0 to 2 gives "01 AB" with
	 * addSpace and "01AB" without.
	 */
	public static String toHex(byte[] data, int start, int end, boolean addSpace) {
		if (data == null) {
		    return null;
		} else if (data.length == 0) {
		    return "";
		} else {
		    StringBuffer sb = new StringBuffer();
		    appendHex(sb, data[start]);
		    for(int i=start+1;i<end;i++) {
		    	if (addSpace) {
		    		sb.append(' ');
		    	}
			    appendHex(sb, data[i]);
		    }
		    return sb.toString();
		}
    }

	private static void appendHex(StringBuffer sb, byte b) {
		// b >> 4 sign-extends negative bytes, but nibbleToHex keeps only the low four bits, so
		// 0xAB still gives 'A' then 'B'.
		sb.append(nibbleToHex(b >> 4));
		sb.append(nibbleToHex(b));
	}
}
