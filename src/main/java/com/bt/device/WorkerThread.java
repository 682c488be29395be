/*
 * A thread that runs one transaction of its helper and gives that transaction a one-shot signal to
 * block on. waitForSignal and wakeUp share the signalled flag under this thread object's monitor.
 * Because of that flag, a wakeUp that arrives before the wait is not lost.
 */
package com.bt.device;

/**
 * Runs one transaction of a VpnChannelHelper. Where the user has to answer (PIN, amount,
 * confirmation) it waits until the helper wakes it.
 */
class WorkerThread extends Thread {
    final VpnChannelHelper helper;
    private final int transType;
    private final String params;
    private final int channelMode;
    private boolean signalled;

    WorkerThread(VpnChannelHelper helper, int transType, String params, int channelMode) {
        this.helper = helper;
        this.transType = transType;
        this.params = params;
        this.channelMode = channelMode;
    }

    @Override
    public void run() {
        helper.runTransaction(transType, params, channelMode);
    }

    synchronized void waitForSignal() {
        // The loop guards against spurious wakeups. Resetting the flag afterwards consumes the
        // signal, so two wakeUps before a single wait count as one.
        while (!signalled) {
            try {
                wait();
            } catch (InterruptedException e) {
                // cancelled: the transaction stops here, with no amount, PIN or confirmation
                interrupt();
                throw new java.util.concurrent.CancellationException("cancelled");
            }
        }
        signalled = false;
    }

    synchronized void wakeUp() {
        signalled = true;
        notifyAll();
    }
}
