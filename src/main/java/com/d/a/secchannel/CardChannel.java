/*
 * Declares what a card channel offers: file sizes and offsets, block writes, frame transmission, a
 * three-record exchange, and a status code with its text.
 */
package com.d.a.secchannel;

import com.telmelio.crypto.model.Frame;
import com.telmelio.crypto.model.Record;
import com.telmelio.crypto.model.Response;

public interface CardChannel {

    public abstract int getFileSize(long fileId);

    public abstract int getLengthOf(Record record);

    public abstract int getOffset(long pos);

    public abstract Response writeBlock(long offset, byte data[], int size);

    public abstract int indexOf(String characteristic, int size);

    public abstract Response transmit(Frame frame);

    /**
     * Takes three records and returns one Response, which can itself carry a Record.
     */
    public abstract Response exchange(Record record, Record record1, Record record2);

    public abstract int getStatus();

    public abstract String getDescription(int status);

}
