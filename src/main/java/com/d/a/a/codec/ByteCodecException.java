/*
 * Checked exception that carries only a message; no cause is kept.
 */
package com.d.a.a.codec;

public class ByteCodecException extends Exception {
	
	public ByteCodecException(String msg) {
		super(msg);
	}

}
