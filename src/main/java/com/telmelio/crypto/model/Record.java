/*
 * One node in a singly linked chain of records, each with a flag byte, a length and a payload;
 * setLength does not look at the payload, so the two can differ.
 */
package com.telmelio.crypto.model;

public class Record {
    private byte flag;
    private int length;
    private byte[] payload;
    /**
     * Null marks the end of the chain.
     */
    private Record next;

    public Record getNext() {
        return next;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setNext(Record next) {
        this.next = next;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public byte getFlag() {
        return flag;
    }

    public int getLength() {
        return length;
    }

    public byte[] getPayload() {
        return payload;
    }
}
