/*
 * Plain holder for three byte arrays: header, body and trailer. The setters store the passed array
 * itself, so later changes to it show through the getters.
 */
package com.unionpay.minipay.newUI.vpn;

public class CardDataHolder {
    private byte[] body;
    private byte[] header;
    /**
     * Helper passed at construction; the public no-argument constructor leaves it null.
     */
    final BleVpnChannelHelper owner;
    private byte[] trailer;

    CardDataHolder(BleVpnChannelHelper helper) {
        this.owner = helper;
    }

    public CardDataHolder() {
        this(null);
    }

    public void setHeader(byte[] header) {
        this.header = header;
    }

    public byte[] getHeader() {
        return this.header;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public byte[] getBody() {
        return this.body;
    }

    public void setTrailer(byte[] trailer) {
        this.trailer = trailer;
    }

    public byte[] getTrailer() {
        return this.trailer;
    }
}
