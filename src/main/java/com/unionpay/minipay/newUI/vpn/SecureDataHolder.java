package com.unionpay.minipay.newUI.vpn;

class SecureDataHolder {
    private byte[] modulus;
    private byte[] publicKey;
    private byte[] signature;
    final VpnChannelHelper owner;

    SecureDataHolder(VpnChannelHelper helper) {
        this.owner = helper;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public byte[] getSignature() {
        return this.signature;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    public byte[] getPublicKey() {
        return this.publicKey;
    }

    public void setModulus(byte[] modulus) {
        this.modulus = modulus;
    }

    public byte[] getModulus() {
        return this.modulus;
    }
}
