/*
 * Static helpers for DES and Triple-DES in ECB mode and for RSA public-key encryption. Both DES
 * directions go through run, which picks the cipher from the key length and pads the data with
 * zeros. Any exception is turned into a null result.
 */
package com.unionpay.minipay.newUI.user.util;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES with the portal: single DES for an 8-byte key, Triple-DES (K1K2K1) for a 16-byte key and
 * Triple-DES for a 24-byte key, ECB, the text padded with zeros to whole blocks (callers trim it).
 * Every method returns null when the data or key does not fit.
 */
public class DesCipher {

    public static byte[] encrypt(byte[] data, byte[] key) {
        return run(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        return run(Cipher.DECRYPT_MODE, data, key);
    }

    /** RSA (PKCS#1 v1.5) under an X.509 SubjectPublicKeyInfo key. */
    public static byte[] encryptWithPublicKey(byte[] data, byte[] publicKey) {
        try {
            // PKCS#1 v1.5 limits the data to the modulus size minus 11 bytes, for example 245
            // bytes under a 2048-bit key. Longer data throws, and the method returns null.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] run(int mode, byte[] data, byte[] key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            Cipher cipher;
            if (key.length == 8) {
                cipher = Cipher.getInstance("DES/ECB/NoPadding");
                cipher.init(mode, new SecretKeySpec(key, "DES"));
            } else if (key.length == 16 || key.length == 24) {
                // A 16-byte key K1K2 is widened to 24 bytes as K1K2K1 by copying its first 8 bytes
                // again at offset 16.
                byte[] key24 = new byte[24];
                System.arraycopy(key, 0, key24, 0, key.length);
                if (key.length == 16) {
                    System.arraycopy(key, 0, key24, 16, 8);
                }
                cipher = Cipher.getInstance("DESede/ECB/NoPadding");
                cipher.init(mode, new SecretKeySpec(key24, "DESede"));
            } else {
                return null;
            }
            // Rounds the length up to a multiple of 8: 13 bytes become 16, 16 stays 16, and 0
            // stays 0, in which case doFinal returns an empty array.
            byte[] padded = new byte[(data.length + 7) / 8 * 8];
            System.arraycopy(data, 0, padded, 0, data.length);
            return cipher.doFinal(padded);
        } catch (Exception e) {
            return null;
        }
    }
}
