/*
 * Static helpers for big-endian two-byte values, array joining and in-place counter increment,
 * each working on plain byte arrays with no shared state.
 */
package com.d.a.a.codec;

public class ByteUtils {

	/**
	 * Reads bytes[0] and bytes[1] as an unsigned big-endian value from 0 to 65535, e.g. {0x01,
	 * 0x02} gives 258; any bytes after the second are ignored.
	 */
	public static int bytesToInt(byte[] bytes) {
		return ((bytes[0] & 0xFF) << 8) + (bytes[1] & 0xFF);
	}

	public static byte[] shortToBytes(short n) {
		byte[] bytes = new byte[2];

		bytes[0] = (byte) ((n >> 8) & 0xFF);
		bytes[1] = (byte) (n & 0xFF);

		return bytes;
	}

	/**
	 * Lengths are summed first so the result is allocated once; a null element throws
	 * NullPointerException.
	 */
	public static byte[] concat(byte[]... arrays) {
		int len = 0;
		int i;

		for (i = 0; i < arrays.length; i++) {
			len += arrays[i].length;
		}

		byte[] res = new byte[len];
		int pos = 0;

		for (i = 0; i < arrays.length; i++) {
			int elem_len = arrays[i].length;

			System.arraycopy(arrays[i], 0, res, pos, elem_len);
			pos += elem_len;
		}

		return res;
	}

	// Increments the big-endian counter in place and returns the same array.
	public static byte[] increment(byte[] bArray) {
		byte[] bArrayCopy = new byte[bArray.length];
		int lIndex = bArray.length;
		// The carry runs from the last byte leftward and stops at the first byte that did not wrap
		// to zero: {0x00, 0xFF} becomes {0x01, 0x00}, and all 0xFF bytes wrap to all zeros.
		while (lIndex-- > 0) {
			if (++bArray[lIndex] != 0) {
				break;
			}
		}
		return bArray;
	}
}
