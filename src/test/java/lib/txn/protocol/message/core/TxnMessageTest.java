/*
 * Feeds TxnMessage one message holding a tip, a device command and an end item. The first process
 * call must hand out the tip together with the command. The second call, given the device's
 * answer, must reach END_SUCCEED, keep the end's text as result info, and return the answer with
 * its status as server data.
 */
package lib.txn.protocol.message.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** A gateway message of tip, command and end items, as the three channel helpers walk it. */
public class TxnMessageTest {

    @Test
    public void tipGoesWithTheCommandAndTheReplyGoesBackBeforeTheEnd() {
        TxnMessage message = new TxnMessage();
        message.setData(new byte[] {0x02, 0x00, 0x02, 'h', 'i', 0x01, 0x00, 0x02, (byte) 0x80, (byte) 0xCA,
                0x03, 0x00, 0x02, 'o', 'k'});

        MessageStep first = message.process(null, new byte[] {(byte) 0x90, 0x00});
        assertEquals("hi", new String(first.getTip(), StandardCharsets.UTF_8));
        assertArrayEquals(new byte[] {(byte) 0x80, (byte) 0xCA}, first.getDeviceCommand());

        MessageStep end = message.process(new byte[] {0x12}, new byte[] {(byte) 0x90, 0x00});
        assertTrue(end.needsServer());
        assertEquals(TxnMessage.END_SUCCEED, message.getState());
        assertEquals("ok", new String(message.getResultInfo(), StandardCharsets.UTF_8));
        assertArrayEquals(new byte[] {(byte) 0x81, 0x00, 0x03, 0x12, (byte) 0x90, 0x00}, message.getServerData());
    }
}
