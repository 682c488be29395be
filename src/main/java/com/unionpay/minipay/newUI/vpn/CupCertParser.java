/*
 * Walks DER-encoded certificate bytes by hand. parseTlv decodes one identifier-and-length header
 * inside a window and returns the content position as an absolute offset. parseCupCert chains
 * these calls through eight elements of a top-level SEQUENCE and collects offsets in a
 * ParseResult. extractTlvBody copies out one inner element, and buildSignatureBlob wraps the
 * signature from the platform X.509 parser in a bit-string header.
 */
package com.unionpay.minipay.newUI.vpn;

import com.unionpay.minipay.newUI.AppLogger;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public final class CupCertParser {
    /**
     * Returns 0 on a match and 1 otherwise. The string is encoded with the platform default
     * charset.
     */
    public static int matchesAtString(byte[] srcBuff, int srcOffset, String dstString) {
        return matchesAtBytes(srcBuff, srcOffset, dstString.getBytes());
    }

    public static int matchesAtBytes(byte[] srcBuff, int srcOffset, byte[] dstBytes) {
        int dstSize = dstBytes.length;
        // An out-of-range offset or pattern counts as no match instead of throwing; e.g. length
        // 10, offset 8 and a 3-byte pattern give 1.
        if (srcOffset < 0 || srcBuff.length < srcOffset + dstSize) {
            return 1;
        }
        for (int i = 0; i < dstSize; i++) {
            if (srcBuff[i + srcOffset] != dstBytes[i]) {
                return 1;
            }
        }
        return 0;
    }

    // Reads one tag/length header; status stays -1 when the data can't be parsed.
    public static TlvData parseTlv(byte[] original, int startOffset, int size) {
        TlvData td = new TlvData();
        td.constructedBits = 0;
        td.tagNumber = 0;
        td.classBits = 0;
        td.contentOffset = 0;
        td.contentLength = 0;
        td.status = -1;
        // Null input, fewer than two bytes, or a window reaching outside original returns status
        // -1 with all positions at 0.
        if (!(original == null || size < 2 || startOffset < 0 || startOffset > original.length || startOffset + size > original.length)) {
            byte[] rawData = new byte[size];
            System.arraycopy(original, startOffset, rawData, 0, size);
            try {
                int offset = 1;
                // 0xC0 keeps the two class bits in place, so context-specific class reads as -128.
                // 0x20 is the constructed flag, and the low five bits are the tag number.
                byte tagByte = (byte) (rawData[0] & -64);
                byte constByte = (byte) (rawData[0] & 32);
                byte type = (byte) (rawData[0] & 31);
                // A five-bit value of 31 means the number continues in later bytes. A first
                // continuation byte with zero value bits is rejected.
                if (31 == type) {
                    // multi-byte tag number, seven bits per byte
                    byte nextByte = rawData[offset];
                    if ((nextByte & 127) == 0) {
                        return td;
                    }
                    type = 0;
                    while ((nextByte & 128) != 0) {
                        if (offset >= rawData.length) {
                            return td;
                        }
                        type = (byte) ((type | (nextByte & 127)) << 7);
                        offset++;
                        nextByte = rawData[offset];
                    }
                    type |= (byte) (nextByte & 127);
                } else {
                    // Single-byte tag: the increment below then lands on byte 1, the length byte.
                    offset = 0;
                }
                if (offset < rawData.length) {
                    offset++;
                    int lv = rawData[offset] & 255;
                    if (lv == -128) {
                        return td;
                    }
                    // Long form: the low seven bits count up to four big-endian length bytes; e.g.
                    // 82 01 0A gives lv 266.
                    if (lv > 127) {
                        int byteCount = lv & 127;
                        if (byteCount > 4) {
                            return td;
                        }
                        lv = 0;
                        int j = 0;
                        while (j < byteCount) {
                            offset++;
                            lv = (lv << 8) + (rawData[offset] & 255);
                            j++;
                        }
                        if (lv < 0 || offset >= rawData.length || offset + lv > rawData.length) {
                            return td;
                        }
                    }
                    // offset moves to the first content byte. For 30 82 01 0A it goes from 3 to 4,
                    // so contentOffset is startOffset + 4.
                    offset++;
                    if (lv < 0 || offset + lv > rawData.length) {
                        return td;
                    }
                    td.status = 1;
                    td.classBits = tagByte;
                    td.constructedBits = constByte;
                    td.tagNumber = (byte) (type & 255);
                    td.contentOffset = startOffset + offset;
                    td.contentLength = lv;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return td;
    }

    /**
     * Returns the first element inside the top-level element, header plus content, as its own
     * array. It returns null unless that element is a SEQUENCE with a fitting 0x81 or 0x82
     * long-form length.
     */
    public static byte[] extractTlvBody(byte[] srcBuff) {
        TlvData tlvData = parseTlv(srcBuff, 0, srcBuff.length);
        AppLogger.info("", tlvData.toString());
        if (tlvData.status <= 0) {
            return null;
        }
        int p = tlvData.contentOffset;
        int StartOffset = p;
        if (p + 1 >= srcBuff.length || srcBuff[p] != 48) {
            return null;
        }
        int p2 = p + 1;
        if (srcBuff[p2] != -127 && srcBuff[p2] != -126) {
            return null;
        }
        int len = 0;
        if (srcBuff[p2] == -127) {
            p2++;
            if (p2 >= srcBuff.length) {
                return null;
            }
            len = srcBuff[p2] & 255;
        }
        // Both branches leave p on the last length byte, so p + 1 is the first content byte.
        if (srcBuff[p + 1] != -126) {
            p = p2;
        } else {
            if (p2 + 2 >= srcBuff.length) {
                return null;
            }
            p2++;
            int b1 = srcBuff[p2] & 255;
            p2++;
            len = (b1 * 256) + (srcBuff[p2] & 255);
            p = p2;
        }
        p2 = p + 1;
        // For example, inner bytes 30 82 01 00 give tlvsize 4 and len 256, so a 260-byte array.
        // Header and content are contiguous, so the result equals that source range.
        int tlvsize = p2 - StartOffset;
        if (p2 + len > srcBuff.length) {
            return null;
        }
        byte[] newBuff = new byte[(tlvsize + len)];
        System.arraycopy(srcBuff, StartOffset, newBuff, 0, tlvsize);
        System.arraycopy(srcBuff, p2, newBuff, tlvsize, len);
        return newBuff;
    }

    // Walks the certificate structure and records where the server names and the RSA signature bits start.
    public static ParseResult parseCupCert(byte[] srcBuff) {
        // A first element whose number is not 16 returns this all-zero result, while later
        // mismatches return null, so callers must handle both.
        ParseResult pr = new ParseResult();
        pr.primaryOffset = 0;
        pr.certOffset = 0;
        pr.secondaryOffset = 0;
        TlvData parseTree = parseTlv(srcBuff, 0, srcBuff.length);
        if (16 != parseTree.tagNumber) {
            return pr;
        }
        int size = parseTree.contentLength;
        int p = parseTree.contentOffset;
        // p is the next element's start and size is what remains of the outer content; e.g. p 4,
        // size 100, header 2 and content 3 give p 9 and size 95.
        TlvData tagZero = parseTlv(srcBuff, p, size);
        // Expected order: context-specific [0], then INTEGER (2), then SEQUENCE (16) for every
        // later element up to the seventh.
        if (tagZero.classBits != -128 || tagZero.tagNumber != 0) {
            return null;
        }
        size = size - (tagZero.contentOffset - p) - tagZero.contentLength;
        p = tagZero.contentOffset + tagZero.contentLength;
        TlvData iNumber = parseTlv(srcBuff, p, size);
        if (iNumber.tagNumber != 2) {
            return null;
        }
        size = size - (iNumber.contentOffset - p) - iNumber.contentLength;
        p = iNumber.contentOffset + iNumber.contentLength;
        TlvData tagSecondTmp = parseTlv(srcBuff, p, size);
        if (tagSecondTmp.tagNumber != 16) {
            return null;
        }
        size = size - (tagSecondTmp.contentOffset - p) - tagSecondTmp.contentLength;
        p = tagSecondTmp.contentOffset + tagSecondTmp.contentLength;
        TlvData iSequence = parseTlv(srcBuff, p, size);
        if (iSequence.tagNumber != 16) {
            return null;
        }
        // Scans the fourth element byte by byte. The byte five ahead must be tag 12, 19 or 22
        // (UTF8String, PrintableString or IA5String), and the text starts two bytes after that
        // tag.
        int p1 = iSequence.contentOffset;
        int size255_1 = iSequence.contentLength;
        for (int i2 = 0; i2 < iSequence.contentLength; i2++) {
            if (matchesAtBytes(srcBuff, p1, new byte[0]) == 0) {
                int q = p1 + 5;
                if (q < srcBuff.length && (srcBuff[q] == 12 || srcBuff[q] == 19 || srcBuff[q] == 22)) {
                    q++;
                    q++;
                    // Both names are prefix matches. The first hit stores p1 - 2 and stops the
                    // scan; with no hit, primaryOffset stays 0.
                    if (matchesAtString(srcBuff, q, "CUP super server") == 0 || matchesAtString(srcBuff, q, "CUP server") == 0) {
                        pr.primaryOffset = p1 - 2;
                        break;
                    }
                }
            }
            p1++;
            size255_1--;
        }
        size = size - (iSequence.contentOffset - p) - iSequence.contentLength;
        p = iSequence.contentOffset + iSequence.contentLength;
        TlvData iSequence2 = parseTlv(srcBuff, p, size);
        if (iSequence2.tagNumber != 16) {
            return null;
        }
        size = size - (iSequence2.contentOffset - p) - iSequence2.contentLength;
        p = iSequence2.contentOffset + iSequence2.contentLength;
        TlvData tagSecondTmp2 = parseTlv(srcBuff, p, size);
        if (tagSecondTmp2.tagNumber != 16) {
            return null;
        }
        // Same scan over the sixth element, recorded in secondaryOffset. The fifth element is only
        // checked for tag 16.
        p1 = tagSecondTmp2.contentOffset;
        size255_1 = tagSecondTmp2.contentLength;
        for (int i2 = 0; i2 < tagSecondTmp2.contentLength; i2++) {
            if (matchesAtBytes(srcBuff, p1, new byte[0]) == 0) {
                int q = p1 + 5;
                if (q < srcBuff.length && (srcBuff[q] == 12 || srcBuff[q] == 19 || srcBuff[q] == 22)) {
                    q++;
                    q++;
                    if (matchesAtString(srcBuff, q, "CUP super server") == 0 || matchesAtString(srcBuff, q, "CUP server") == 0) {
                        pr.secondaryOffset = p1 - 2;
                        break;
                    }
                }
            }
            p1++;
            size255_1--;
        }
        size = size - (tagSecondTmp2.contentOffset - p) - tagSecondTmp2.contentLength;
        p = tagSecondTmp2.contentOffset + tagSecondTmp2.contentLength;
        TlvData iSequence3 = parseTlv(srcBuff, p, size);
        if (iSequence3.tagNumber != 16) {
            return null;
        }
        // Fixed prefix for the seventh element's content. Index 14 keeps Java's default 0, and all
        // 15 bytes are compared.
        byte[] oid23 = new byte[15];
        oid23[0] = 48;
        oid23[1] = 13;
        oid23[2] = 6;
        oid23[3] = 9;
        oid23[4] = 42;
        oid23[5] = -122;
        oid23[6] = 72;
        oid23[7] = -122;
        oid23[8] = -9;
        oid23[9] = 13;
        oid23[10] = 1;
        oid23[11] = 1;
        oid23[12] = 1;
        oid23[13] = 5;
        int p2 = iSequence3.contentOffset;
        if (matchesAtBytes(srcBuff, p2, oid23) == 0) {
            // The byte after the prefix must be tag 3, BIT STRING, with an 0x81 or 0x82 length.
            p1 = p2 + 15;
            if (p1 + 1 >= srcBuff.length || srcBuff[p1] != 3) {
                return null;
            }
            int q = p1 + 1;
            if (srcBuff[q] != -127 && srcBuff[q] != -126) {
                return null;
            }
            // For 03 81 LL 00, q moves from the 81 past the length and unused-bits bytes to the
            // first data byte.
            if (srcBuff[q] == -127) {
                q += 3;
            }
            // For 03 82 HH LL 00 the jump skips four bytes; e.g. p1 at 100 gives q 101, then 105.
            if (q < srcBuff.length && srcBuff[q] == -126) {
                q += 4;
            }
            pr.certOffset = q;
            TlvData bitString = parseTlv(srcBuff, p1, srcBuff.length - p1);
            if (bitString.status <= 0) {
                return null;
            }
            // certLength excludes the unused-bits byte, so a content length of 271 gives 270.
            pr.certLength = bitString.contentLength - 1;
            size = size - (iSequence3.contentOffset - p) - iSequence3.contentLength;
            p = iSequence3.contentOffset + iSequence3.contentLength;
            TlvData tail = parseTlv(srcBuff, p, size);
            // An element of class 0x80 and number 3 must follow and must use up the outer content
            // exactly. Otherwise, or when the prefix does not match, the result is null.
            if (tail.classBits != -128 || tail.tagNumber != 3) {
                return null;
            }
            size = size - (tail.contentOffset - p) - tail.contentLength;
            if (size != 0) {
                return null;
            }
            return pr;
        }
        return null;
    }

    /**
     * Only 128- and 256-byte signatures are accepted; any other size or a parse exception returns
     * null.
     */
    public static byte[] buildSignatureBlob(byte[] srcBuff) {
        try {
            X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(srcBuff));
            byte[] signature = certificate.getSignature();
            // Tag 3 with a length that covers a leading 0 plus the signature: 81 81 is 129 = 1 +
            // 128, and 82 01 01 is 257 = 1 + 256. A 128-byte signature gives a 132-byte result.
            byte[] header = new byte[]{3, -127, -127, 0};
            if (signature.length != 128) {
                header = new byte[]{3, -126, 1, 1, 0};
                if (signature.length != 256) {
                    return null;
                }
            }
            byte[] result = new byte[(header.length + signature.length)];
            System.arraycopy(header, 0, result, 0, header.length);
            System.arraycopy(signature, 0, result, header.length, signature.length);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
