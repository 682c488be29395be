package com.vpnpay.common.client;

import com.unionpay.minipay.newUI.util.HexUtil;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the maker's phone-NFC card library (not available): the ciphers of the phone-NFC
 * records. RSA with PKCS#1 padding under the gateway's key, AES/ECB/PKCS5 under the session key.
 */
public class CipherUtil {

    /** RSA of the bytes of dataHex under (modulusHex, exponent in decimal), as upper-case hex. */
    public static String rsaEncrypt(String dataHex, String modulusHex, String exponent) throws GeneralSecurityException {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                new RSAPublicKeySpec(new BigInteger(modulusHex, 16), new BigInteger(exponent)));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, key);
        return HexUtil.bytesToHexUpper(rsa.doFinal(HexUtil.hexToBytes(dataHex)));
    }

    public static byte[] aesEncrypt(byte[] data, byte[] key) throws GeneralSecurityException {
        return aes(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] aesDecrypt(byte[] data, byte[] key) throws GeneralSecurityException {
        return aes(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] aes(int mode, byte[] data, byte[] key) throws GeneralSecurityException {
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(mode, new SecretKeySpec(key, "AES"));
        return aes.doFinal(data);
    }
}
