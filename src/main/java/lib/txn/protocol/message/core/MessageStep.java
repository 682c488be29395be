/*
 * Two kinds of step come from the two constructors. The public one makes a server step with no tip
 * or command. The package one, used by TxnMessage.process, makes a reader step whose tip may be an
 * empty array.
 */
package lib.txn.protocol.message.core;

/**
 * One step of a transaction script: a command for the reader with the tip to show, or the point
 * where the script needs the server (its end, or the replies collected so far).
 */
public class MessageStep {
    private boolean server;
    private byte[] tip;
    private byte[] deviceCommand;

    public MessageStep() {
        this.server = true;
    }

    MessageStep(byte[] tip, byte[] deviceCommand) {
        this.tip = tip;
        this.deviceCommand = deviceCommand;
    }

    public boolean needsServer() {
        return server;
    }

    public byte[] getTip() {
        return tip;
    }

    public byte[] getDeviceCommand() {
        return deviceCommand;
    }
}
