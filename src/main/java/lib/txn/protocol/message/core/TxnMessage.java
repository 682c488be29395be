/*
 * Walks the script one reader command at a time. Each process call first turns the reply to the
 * previous command into an item in serverData, then reads items from offset, gathering tips, until
 * it reaches a command or an end. setData starts a new script and rewinds offset, but keeps state,
 * the pending-reply flag and the collected replies. getServerData drains the collected replies.
 */
package lib.txn.protocol.message.core;

import java.io.ByteArrayOutputStream;

/**
 * The transaction script that the gateway sends as application data: items of tag (1 byte),
 * length (2 bytes, big-endian) and value. 0x01 is a command for the reader, 0x02 a tip to show,
 * 0x03 the end with success and 0x04 the end with failure (both with the result text, UTF-8).
 * Each reader reply goes back to the gateway as item 0x81 (reply data then its 2-byte status).
 */
public class TxnMessage {
    public static final int RUNNING = 1;
    public static final int END_SUCCEED = 2;
    public static final int END_FAIL = 3;

    private byte[] data = new byte[0];
    private int offset;
    private int state = RUNNING;
    private boolean awaitingReply;
    private byte[] resultInfo = new byte[0];
    private final ByteArrayOutputStream serverData = new ByteArrayOutputStream();

    public void setData(byte[] data) {
        this.data = data == null ? new byte[0] : data;
        this.offset = 0;
    }

    /** Takes the reader's reply to the previous command and gives the next step. */
    public MessageStep process(byte[] deviceData, byte[] status) {
        if (awaitingReply) {
            // Reply data plus two status bytes: data 10 20 30 with status 90 00 becomes item 81 00
            // 05 10 20 30 90 00. The status array must hold at least two bytes.
            byte[] reply = new byte[(deviceData == null ? 0 : deviceData.length) + 2];
            if (deviceData != null) {
                System.arraycopy(deviceData, 0, reply, 0, deviceData.length);
            }
            reply[reply.length - 2] = status[0];
            reply[reply.length - 1] = status[1];
            item(0x81, reply);
            awaitingReply = false;
        }
        ByteArrayOutputStream tip = new ByteArrayOutputStream();
        // Fewer than three bytes left means no full header, so parsing stops.
        while (offset + 3 <= data.length) {
            int tag = data[offset] & 0xFF;
            int length = ((data[offset + 1] & 0xFF) << 8) | (data[offset + 2] & 0xFF);
            // An item whose length runs past the data ends parsing; offset is not moved past it.
            if (offset + 3 + length > data.length) {
                break;
            }
            byte[] value = new byte[length];
            System.arraycopy(data, offset + 3, value, 0, length);
            offset += 3 + length;
            if (tag == 0x01) {
                awaitingReply = true;
                // The step's tip holds only the tip items read in this call since the last
                // command, joined in order.
                return new MessageStep(tip.toByteArray(), value);
            } else if (tag == 0x02) {
                tip.write(value, 0, value.length);
            } else if (tag == 0x03 || tag == 0x04) {
                // Any tag other than 0x01 to 0x04 is skipped: its value is consumed and ignored.
                state = tag == 0x03 ? END_SUCCEED : END_FAIL;
                resultInfo = value;
                return new MessageStep();
            }
        }
        // Reached when the data is used up or cut short; offset goes to the end and state stays
        // RUNNING, so the caller hands over to the server.
        offset = data.length;
        return new MessageStep();
    }

    public int getState() {
        return state;
    }

    public byte[] getResultInfo() {
        return resultInfo;
    }

    /** The replies collected since the last call, for the gateway. */
    public byte[] getServerData() {
        byte[] out = serverData.toByteArray();
        serverData.reset();
        return out;
    }

    private void item(int tag, byte[] value) {
        serverData.write(tag);
        // The length goes as two bytes, high then low, since write(int) keeps only the low 8 bits
        // of each value.
        serverData.write(value.length >> 8);
        serverData.write(value.length);
        serverData.write(value, 0, value.length);
    }
}
