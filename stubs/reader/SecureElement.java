package reader;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the reader's secure element: its side of the gateway handshake (7E23-7E2A). It holds
 * the reader's key and certificate and the CA certificate that signs the gateway's (all in
 * stubs/gateway.p12, which the gateway stand-in reads too): it checks the gateway certificate
 * handed over in 7E26/7E27 against the CA, encrypts a fresh master key to the gateway's key,
 * signs the two hellos, and checks and gives the finished MACs.
 */
class SecureElement {

    static final String KEYSTORE = "stubs/gateway.p12";
    private static final int PART = 240;

    private final PrivateKey key;
    private final X509Certificate certificate;
    private final PublicKey ca;
    private final SecureRandom random = new SecureRandom();

    private final ByteArrayOutputStream serverTbs = new ByteArrayOutputStream();
    private final ByteArrayOutputStream serverKey = new ByteArrayOutputStream();
    private final ByteArrayOutputStream serverSignature = new ByteArrayOutputStream();
    private PublicKey server;
    private byte[] masterKey;
    private byte[] encryptedKey;
    private byte[] hellos;
    private byte[] clientSignature;
    private int certificateOffset;

    SecureElement() {
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, "minipay".toCharArray());
            key = (PrivateKey) store.getKey("reader", "minipay".toCharArray());
            certificate = (X509Certificate) store.getCertificate("reader");
            ca = store.getCertificate("ca").getPublicKey();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    byte[] answer(byte[] apdu) throws Exception {
        byte[] data = apdu.length > 7 ? Arrays.copyOfRange(apdu, 7, 5 + (apdu[4] & 0xFF)) : new byte[0];
        int part = apdu.length > 5 ? apdu[5] & 0xFF : 0;
        switch (apdu[1]) {
            case 0x25:
                byte[] hello = new byte[33];
                random.nextBytes(hello);
                hello[0] = 0x50;
                server = null;
                return ok(hello);
            case 0x26:
                if (part == 0x80) {
                    serverTbs.reset();
                    serverKey.reset();
                }
                serverTbs.write(data);
                if (part == 0x10) {
                    serverKey.write(data);
                }
                return ok(new byte[0]);
            case 0x27:
                if ((part & 0x80) != 0) {
                    serverSignature.reset();
                }
                serverSignature.write(data);
                if ((part & 0x40) == 0) {
                    return ok(new byte[0]);
                }
                byte[] bits = serverSignature.toByteArray();
                Signature check = Signature.getInstance("SHA256withRSA");
                check.initVerify(ca);
                check.update(serverTbs.toByteArray());
                if (!check.verify(Arrays.copyOfRange(bits, bits[1] == (byte) 0x81 ? 4 : 5, bits.length))) {
                    return status(0x6982);
                }
                server = rsaKey(serverKey.toByteArray());
                return ok(new byte[0]);
            case 0x29:
                if (server == null) {
                    return status(0x6985);
                }
                masterKey = new byte[48];
                random.nextBytes(masterKey);
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.ENCRYPT_MODE, server);
                encryptedKey = rsa.doFinal(masterKey);
                return ok(encryptedKey);
            case 0x23:
                certificateOffset = 0;
                return status(0x6100 | Math.min(PART, certificate.getEncoded().length));
            case 0x24:
                byte[] encoded = certificate.getEncoded();
                int end = Math.min(encoded.length, certificateOffset + (apdu[4] & 0xFF));
                byte[] chunk = Arrays.copyOfRange(encoded, certificateOffset, end);
                certificateOffset = end;
                int left = encoded.length - end;
                return concat(chunk, status(left == 0 ? 0x9000 : 0x6100 | Math.min(PART, left)));
            case 0x28:
                hellos = Arrays.copyOfRange(apdu, 5, 71);
                Cipher sign = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                sign.init(Cipher.ENCRYPT_MODE, key);
                clientSignature = sign.doFinal(MessageDigest.getInstance("SHA1").digest(hellos));
                return ok(clientSignature);
            case 0x2A:
                if (apdu[3] == 0x01) {
                    return status(Arrays.equals(finished("SERVER"), Arrays.copyOfRange(apdu, 5, 25)) ? 0x9000 : 0x6982);
                }
                return apdu[3] == 0x00 ? ok(finished("CLIENT")) : ok(new byte[0]);
            default:
                return status(0x6D00);
        }
    }

    /** HMAC-SHA1 under the master key of the side's name and the digest of the whole handshake. */
    private byte[] finished(String side) throws Exception {
        MessageDigest sha1 = MessageDigest.getInstance("SHA1");
        byte[] transcript = concat(hellos, sha1.digest(serverTbs.toByteArray()), sha1.digest(certificate.getTBSCertificate()),
                clientSignature, encryptedKey);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(masterKey, "HmacSHA1"));
        return mac.doFinal(concat(side.getBytes(), sha1.digest(transcript)));
    }

    /** The RSA key of an RSAPublicKey DER (modulus and exponent). */
    private static PublicKey rsaKey(byte[] der) throws Exception {
        int[] at = {0};
        header(der, at);
        BigInteger[] numbers = new BigInteger[2];
        for (int i = 0; i < 2; i++) {
            int length = header(der, at);
            numbers[i] = new BigInteger(Arrays.copyOfRange(der, at[0], at[0] + length));
            at[0] += length;
        }
        BigInteger modulus = numbers[0];
        BigInteger exponent = numbers[1];
        return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent));
    }

    /** Skips a DER tag and length, giving the length. */
    private static int header(byte[] der, int[] at) {
        at[0]++;
        int length = der[at[0]++] & 0xFF;
        if (length > 0x80) {
            int count = length & 0x7F;
            length = 0;
            while (count-- > 0) {
                length = length << 8 | der[at[0]++] & 0xFF;
            }
        }
        return length;
    }

    private static byte[] ok(byte[] data) {
        return concat(data, status(0x9000));
    }

    private static byte[] status(int word) {
        return new byte[] {(byte) (word >> 8), (byte) word};
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
