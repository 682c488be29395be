/*
 * Holds three counts that callers set directly, and total() returns their sum.
 */
package com.bt.device;

/**
 * The sizes of one TLV item read by VpnChannelHelper: tag bytes, length bytes and value length.
 */
class TriCounter {
    final VpnChannelHelper helper;
    int first;
    int second;
    int third;

    TriCounter(VpnChannelHelper helper) {
        this.helper = helper;
    }

    int total() {
        return first + second + third;
    }
}
