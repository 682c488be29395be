/*
 * Builds a CCID frame and trims its 1024-byte buffer to the 10-byte header plus the payload
 * length.
 */
package com.ixreno.transport.util;

public class CcidCommand {

    public static byte[] build(byte[] payload, int length){
        byte[] data = CcidFrame.buildFrame(payload,length);
        byte[] origin_b = new byte[length+10];
        System.arraycopy(data,0,origin_b,0,length+10);
        return origin_b;
    }

}
