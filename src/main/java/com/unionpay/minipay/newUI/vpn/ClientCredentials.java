/*
 * Holds a master key, a client certificate and a signature as byte arrays, with a reference to the
 * VpnChannelHelper it was created for. The setters store the given arrays and the getters return
 * those same arrays, so callers share them.
 */
package com.unionpay.minipay.newUI.vpn;

class ClientCredentials {
    private byte[] masterKey;
    private byte[] clientCert;
    private byte[] signature;
    final VpnChannelHelper owner;

    ClientCredentials(VpnChannelHelper helper) {
        this.owner = helper;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public byte[] getSignature() {
        return this.signature;
    }

    public void setClientCert(byte[] clientCert) {
        this.clientCert = clientCert;
    }

    public byte[] getClientCert() {
        return this.clientCert;
    }

    public void setMasterKey(byte[] masterKey) {
        this.masterKey = masterKey;
    }

    public byte[] getMasterKey() {
        return this.masterKey;
    }
}
