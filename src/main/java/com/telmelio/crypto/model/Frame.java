/*
 * Holds a one-byte type and a byte payload; the array is kept by reference, so later changes by
 * the caller show through getData.
 */
package com.telmelio.crypto.model;

public class Frame {
    private byte type;
    private byte[] data;

    public Frame(){}

    public Frame(byte type,byte[] data){
        this.type=type;
        this.data=data;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte []getData() {
        return data;
    }
}
