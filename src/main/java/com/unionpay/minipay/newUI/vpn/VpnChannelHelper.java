/*
 * Runs one payment transaction between a connected card device and a remote server. This class
 * relays every byte between the two over a channel that they negotiate through a handshake.
 * connectAndTransact opens the server connection and calls establishSecureChannel up to six times.
 * It then sends the transaction through sendTransaction and disconnects in a finally block.
 * establishSecureChannel runs four steps in fixed order: createSecChannel trades hellos,
 * sendServerCert pushes the server certificate to the device, verifyClientCert sends the device's
 * key, certificate and signature, and finishHandshake exchanges the finished messages. Server
 * handshake data lands in shared fields through handleVpnResponse for later steps to read, and
 * progress is posted to the Android handler.
 */
package com.unionpay.minipay.newUI.vpn;

import android.content.Context;
import android.os.Handler;

import com.unionpay.minipay.device.DeviceLink;
import com.unionpay.minipay.newUI.AppConfig;
import com.unionpay.minipay.newUI.AppLogger;
import com.unionpay.minipay.newUI.Transaction.model.TransactionTypes;
import com.unionpay.minipay.newUI.util.HexUtil;
import com.d.a.secchannel.CardChannel;
import com.d.a.secchannel.CryptoFactory;
import com.telmelio.crypto.model.Frame;
import com.telmelio.crypto.model.Record;
import com.telmelio.crypto.model.Response;

import lib.txn.protocol.message.core.MessageStep;
import lib.txn.protocol.message.core.TxnMessage;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VpnChannelHelper {
    private Context            context       = null;
    /**
     * Receives every progress and result message, with what 66 for channel events or the
     * transaction type for transaction events. It must be set through setHandler before
     * establishSecureChannel or sendTransaction run, because both post to it unconditionally.
     */
    private Handler            handler       = null;
    /**
     * Only setDeviceLink assigns this. Every device command in this class goes through its
     * transceive, which returns the device reply as a hex string.
     */
    private DeviceLink         deviceLink    = null;
    /**
     * Created in connectAndTransact. All server traffic and disconnect go through it, so it must
     * be set before either runs.
     */
    private CardChannel        vpnConnection = null;

    private final String       tag           = "VPNChannelHelper";
    private final boolean      verbose       = true;

    /**
     * Device hello bytes: a type byte followed by the random value. readClientCredentials copies
     * the first 33 bytes into the sign command.
     */
    private byte[]             clientHello   = null;
    /**
     * Payload of the record with flag -127. readClientCredentials copies its first 33 bytes, and
     * createSecChannel succeeds only if this and serverCert are both set.
     */
    private byte[]             serverHello   = null;
    private byte[]             serverCert    = null;
    /**
     * Filled by the record with flag -122. finishHandshake forwards its first 20 bytes, so
     * verifyClientCert reports success only when this is set.
     */
    private byte[]             serverHmac    = null;
    /**
     * Payload of the last record whose flag matched none of the handshake flags. sendTransaction
     * nulls it before each response so that it never reuses an earlier one.
     */
    private byte[]             appData       = null;

    /**
     * Text trace of device and server traffic that many methods append to. reset does not clear
     * it.
     */
    private StringBuffer       log           = new StringBuffer();

    private static SimpleDateFormat dateFormat = new SimpleDateFormat (
        "yyyy/MM/dd");
    /**
     * Gives the 14-digit orderTime appended to load, binding and unbinding requests.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat (
        "yyyyMMddHHmmss");
    /**
     * Gives the six-digit date prefix of generateOrderNumber.
     */
    private static SimpleDateFormat shortDateFormat = new SimpleDateFormat (
        "yyMMdd");

    /**
     * Last device status code that sendTransaction recorded; reset returns it to 0.
     */
    private int                state         = 0;
    private int                retryFlag     = 0;


    /**
     * Returns the code that sendTransaction last stored with setState, or 0 after reset.
     */
    public int getState() {
        return state;
    }


     /* Constructor. */
    public VpnChannelHelper ( Context context, DeviceLink deviceLink ) {
        // Only the context is kept here; the device link must still be supplied through
        // setDeviceLink.
        this.context = context;
    }

    /**
     * Wraps data as 7F 2B 00 00, a length byte, the data and a trailing 00, then returns the
     * device's hex reply, or null if transceive throws. For example, 3 data bytes give a 9-byte
     * command 7F2B000003 xx xx xx 00, and index ends at 9, so the whole array is sent. The length
     * byte holds data.length exactly only up to 255.
     */
    private String forwardTxnCommand ( byte[] data ) {
    	byte[] cmd = new byte[6+data.length];
    	
    	cmd[0] = 0x7F;
    	cmd[1] = 0x2B;
    	cmd[2] = 0x00;
    	cmd[3] = 0x00;
    	cmd[4] = (byte) data.length;
    	
    	int index = 5;
    	for ( int i=0; i<data.length; i++ ) {
    		cmd[index++] = data[i];
    	}
    	cmd[index++] = 0x00;
    	
        AppLogger.info (
            tag, "VPN txn cmd forward :" + HexUtil.bytesToHexRange(cmd,0,index));
        
        this.log.append (
        	"VPN txn cmd forward :" + HexUtil.bytesToHexRange(cmd,0,index) + "\n" );
        
        try {
        	String response = deviceLink.transceive(cmd,index);
        	AppLogger.info (tag,"APP txn cmd forward response:"+response);
        	this.log.append("APP txn cmd forward response:"+response+"\n");
        	return response;
        } catch ( Exception e ) {
        	AppLogger.error(tag, "Exception while forward txn data to device!");
        	return null;
        }
    }

    /**
     * Stores one server record into the handshake field chosen by its flag: -127, -126 and -122
     * map to serverHello, serverCert and serverHmac. Any other flag is taken as application data.
     * A later record with the same flag overwrites the earlier one.
     */
    private void handleVpnResponse (Record data) {
        byte ret = data.getFlag();

        AppLogger.info (tag, "VPN return data type:" + HexUtil.byteToHex(ret));
        AppLogger.info (tag,"VPN return data len:" +data.getLength());
        AppLogger.info (tag,"VPN return data in byte:" +HexUtil.bytesToHex(data.getPayload()));

        this.log.append("VPN return data type:" + HexUtil.byteToHex(ret)+"\n");
        this.log.append("VPN return data len:" +data.getLength()+"\n");
        this.log.append("VPN return data in byte:" +HexUtil.bytesToHex(data.getPayload())+"\n");

        if (-127 ==data.getFlag()) {
          // server Hello
         this.serverHello = data.getPayload();

            AppLogger.info(
                tag,"VPN recv server Hello data:" + HexUtil.bytesToHex(serverHello)+"\n");

        } else if (-126 ==data.getFlag()) {
          // server certificate
          this.serverCert = data.getPayload();

            AppLogger.info (
            tag, "VPN recv server Cert data:"+HexUtil.bytesToHex (serverCert));

        } else if (-122 ==data.getFlag()) {
          //server HMAC
          this.serverHmac =data.getPayload();

            AppLogger.info (
                tag,"VPN recv server HMAC data:"+HexUtil.bytesToHex (serverHmac));

        } else {
        //server application data

        	this.appData =data.getPayload();
        	String appD = HexUtil.bytesToHex(appData);
            AppLogger.info (tag,"VPN recv server appdataa:" +appD);
            this.log.append("VPN recv server appdataa:" +appD+"\n");
        }

    }

    // Sends a transaction request through the VPN and relays the exchange between server and device.
    private boolean sendTransaction(byte txnType, String txnContent) {
        AppLogger.info(tag, "TXN content string :" + txnContent);
        // getBytes without an argument uses the platform default charset.
        byte[] content = txnContent.getBytes();
        AppLogger.info(tag, "TXN data send to VPN " + HexUtil.bytesToHex(content));
        this.log.append("TXN data send to VPN " + HexUtil.bytesToHex(content) + "...\n");

        // 2-byte length, "CMD", type, 0x00, content
        byte[] request = new byte[content.length + 7];
        request[2] = 0x43;
        request[3] = 0x4D;
        request[4] = 0x44;
        request[5] = txnType;
        request[6] = 0x00;
        int index = 7;
        for (int i = 0; i < content.length; i++) {
            request[index++] = content[i];
        }
        // Big-endian length of everything after the two length bytes. For example, 10 content
        // bytes end with index 17, so the length is 15 and the bytes are 00 0F.
        request[0] = (byte) ((index - 2) / 256);
        request[1] = (byte) ((index - 2) % 256);

        // Used only in the log lines.
        int exchangeCount = 1;
        Response response = null;
        boolean firstRound = true;
        // Only the first pass sends the request, with block id 1. Each later pass handles the
        // response that the inner loop got by sending server data with block id 2.
        while (true) {
            if (firstRound) {
                this.log.append("Transaction started...\n");
                this.log.append("Transaction request data:" + HexUtil.bytesToHex(request) + "\n");
                AppLogger.info("Transaction request txnData:", HexUtil.bytesToHex(request));
                response = vpnConnection.writeBlock(1L, request, index);
                firstRound = false;
            }

            AppLogger.info(tag, "VPN txn - return code:" + response.getCode());
            AppLogger.info(tag, "VPN txn - return error msg:" + vpnConnection.getDescription(response.getCode()));
            AppLogger.info(tag, "VPN txn - log message:" + response.getLabel());
            this.log.append("VPN txn - return code:" + response.getCode() + "\n");
            this.log.append("VPN txn - return error msg:" + vpnConnection.getDescription(response.getCode()) + "\n");
            this.log.append("VPN txn - log message:" + response.getLabel() + "\n");

            // Any non-zero server code ends the transaction as failed without posting a handler
            // message.
            if (response.getCode() != 0) {
                return false;
            }

            Record record = response.getRecord();
            // Cleared so that a response carrying no application-data record ends the loop in the
            // else branch below.
            appData = null;
            if (record != null) {
                handleVpnResponse(record);
            } else {
                AppLogger.info(tag, "VPN txn nil return!!!\n");
            }

            // appData is this response's application-data record. Each pass builds a fresh
            // TxnMessage from it; a response without one ends the transaction.
            if (appData != null) {
                TxnMessage message = new TxnMessage();
                message.setData(appData);
                new MessageStep();
                byte[] deviceResp = null;
                // The first process call gets no device reply and status 90 00, because the second
                // byte defaults to 0.
                byte[] status = new byte[2];
                status[0] = (byte) 0x90;
                // Each step either asks for server contact, which ends the transaction or breaks
                // out to send server data, or asks for a device command, whose reply and status
                // feed the next process call.
                while (true) {
                    MessageStep step = message.process(deviceResp, status);
                    if (step.needsServer()) {
                        // State 2 posts arg1 4 with the result text and returns true. State 3
                        // posts arg1 5 and returns false. Any other state sends the message's
                        // server data.
                        if (message.getState() == 2) {
                            AppLogger.info("MinipayMessage", "MinipayMessage.END_SUCCEED");
                            String info;
                            try {
                                info = new String(message.getResultInfo(), "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                info = "";
                            }
                            AppLogger.info("suc_info", "" + info);
                            handler.obtainMessage(txnType, 4, 0, info).sendToTarget();
                            return true;
                        }
                        if (message.getState() == 3) {
                            AppLogger.info("MinipayMessage", "MinipayMessage.END_FAIL");
                            String info;
                            try {
                                info = new String(message.getResultInfo(), "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                info = "";
                            }
                            AppLogger.info("fail_info", info);
                            handler.obtainMessage(txnType, 5, 0, info).sendToTarget();
                            return false;
                        }
                        byte[] serverData = message.getServerData();
                        AppLogger.info("dataExchange", HexUtil.bytesToHex(serverData));
                        response = vpnConnection.writeBlock(2L, serverData, serverData.length);
                        break;
                    }

                    // A non-empty tip is posted with arg1 3 before the device command is sent.
                    byte[] tip = step.getTip();
                    if (tip != null && tip.length > 0) {
                        String tipText;
                        try {
                            tipText = new String(tip, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            tipText = "";
                        }
                        AppLogger.info("tip", tipText);
                        handler.obtainMessage(txnType, 3, 0, tipText).sendToTarget();
                    }

                    String deviceResult = forwardTxnCommand(step.getDeviceCommand());
                    // The reply must end in 9000. Its last eight hex characters are two status
                    // words, of which the first is the one parsed below.
                    if (deviceResult == null || !deviceResult.endsWith("9000")) {
                        return false;
                    }

                    AppLogger.debug(tag, "Transaction current exchange cnt " + exchangeCount++);
                    this.log.append("Transaction current exchange cnt " + exchangeCount++ + "...\n");

                    int length = deviceResult.length();
                    // For example, a reply AABB90029000 has length 12, so respData is AABB and
                    // statusStr is 9002.
                    String respData = deviceResult.substring(0, length - 8);
                    String statusStr = deviceResult.substring(length - 8, length - 4);
                    status = HexUtil.hexToBytes(statusStr);
                    AppLogger.debug(tag, "\u7ec8\u7aef\u8fd4\u56de\u7684\u72b6\u6001\u7801=" + statusStr);

                    // For status words other than 9002 and 9003, a first byte of FF stores the
                    // status bytes, as converted by bytesToInt, as the state. A first byte of 67
                    // sets retryFlag.
                    if (!"9002".equals(statusStr) && !"9003".equals(statusStr)) {
                        if (status[0] == -1) {
                            AppLogger.debug("error self 2", "" + (status[1] & 0xff));
                            int errorCode = HexUtil.bytesToInt(status, 0);
                            AppLogger.debug("error self", "" + errorCode);
                            setState(errorCode);
                        } else if (status[0] == 0x67) {
                            retryFlag = 1;
                        }
                    }

                    // Any status containing 90, other than 9000, stores its second byte as the
                    // state. From 176 (0xB0) up the transaction fails: 9002 gives 2 and continues,
                    // while 90B1 gives 177 and returns false. Because indexOf matches anywhere,
                    // FF90 also enters this branch, with code 144.
                    if (statusStr.indexOf("90") >= 0 && !"9000".equals(statusStr)) {
                        int code = HexUtil.hexToBytes(statusStr.substring(2))[0] & 0xff;
                        setState(code);
                        if (code >= 176) {
                            return false;
                        }
                    }

                    // The response data without its status words becomes the device input for the
                    // next process step.
                    deviceResp = HexUtil.hexToBytes(respData);
                    AppLogger.info("deviceRespStr + status", respData + " + " + statusStr);
                }
            } else {
                return false;
            }
        }
    }

    // Hands the server certificate to the device in '7E26' chunks, then the '7E27' data.
    private boolean sendServerCert(byte[] serverHello, byte[] serverCert) {
        // The TLV body is split by the parsed layout into a segment before secondaryOffset, one up
        // to certOffset and a field of certLength bytes. Anything left after those is sent in
        // 253-byte chunks. A null body or layout fails the whole step.
        byte[] cert = CupCertParser.extractTlvBody(serverCert);
        if (cert == null) {
            return false;
        }
        ParseResult layout = CupCertParser.parseCupCert(cert);
        if (layout == null) {
            return false;
        }

        String result;

        // part 1
        byte[] header1 = HexUtil.hexToBytes("7e260000008000");
        // Each 7E 26 header is seven bytes: byte 4 is the length, and byte 5 is 80 here, 20 for
        // part 2, 10 for part 3, 00 for middle chunks and 40 for the last chunk. The length counts
        // bytes 5 and 6 plus the payload, so it is payload+2. For example, a secondaryOffset of
        // 100 gives length 102 (0x66) and a 107-byte command.
        int part1Length = layout.secondaryOffset;
        // Addition binds tighter than &, so this is (part1Length + 2) & 0xff. A 253-byte payload
        // gives FF, the largest value a single length byte allows.
        header1[4] = (byte) (part1Length + 2 & 0xff);
        byte[] cmd1 = new byte[header1.length + part1Length];
        System.arraycopy(header1, 0, cmd1, 0, header1.length);
        System.arraycopy(cert, 0, cmd1, header1.length, part1Length);
        int part2Start = layout.secondaryOffset;
        AppLogger.info(tag, "begin Send '7E26' cmd part 1, command bytes in str:" + HexUtil.bytesToHex(cmd1) + "\n");
        try {
            result = deviceLink.transceive(cmd1, cmd1.length);
            if (result == null) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        AppLogger.info(tag, "Minipay device hash server cert return 1:" + result + "\n");
        // Every 7E 26 and 7E 27 command must be answered with exactly 9000, or the certificate
        // step fails.
        if (!"9000".equals(result)) {
            return false;
        }

        // part 2
        byte[] header2 = HexUtil.hexToBytes("7e260000002000");
        // Part 2 covers the bytes from secondaryOffset up to certOffset.
        int part2Length = layout.certOffset - layout.secondaryOffset;
        header2[4] = (byte) (part2Length + 2 & 0xff);
        byte[] cmd2 = new byte[header2.length + part2Length];
        System.arraycopy(header2, 0, cmd2, 0, header2.length);
        System.arraycopy(cert, part2Start, cmd2, header2.length, part2Length);
        int offset = layout.certOffset;
        AppLogger.info(tag, "begin Send '7E26' cmd part 2, command bytes in str:" + HexUtil.bytesToHex(cmd2) + "\n");
        try {
            result = deviceLink.transceive(cmd2, cmd2.length);
            if (result == null) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        AppLogger.info(tag, "Minipay device hash server cert return 2:" + result + "\n");
        if (!"9000".equals(result)) {
            return false;
        }

        // part 3
        byte[] header3 = HexUtil.hexToBytes("7e260000001000");
        // A field longer than 253 bytes goes in two commands: 253 bytes with length FF, then the
        // remainder. For example, certLength 300 sends 253 bytes and then 47 bytes with length 49.
        if (layout.certLength > 253) {
            header3[4] = (byte) 0xFF;
            byte[] cmd3 = new byte[header3.length + 253];
            System.arraycopy(header3, 0, cmd3, 0, header3.length);
            System.arraycopy(cert, offset, cmd3, header3.length, 253);
            offset += 253;
            AppLogger.info(tag, "begin Send '7E26' cmd part 3, command bytes in str:" + HexUtil.bytesToHex(cmd3) + "\n");
            try {
                result = deviceLink.transceive(cmd3, cmd3.length);
                if (result == null) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            AppLogger.info(tag, "Minipay device hash server cert return 3:" + result + "\n");
            if (!"9000".equals(result)) {
                return false;
            }

            int rest = layout.certLength - 253;
            header3[4] = (byte) (rest + 2 & 0xff);
            byte[] cmd3Rest = new byte[header3.length + rest];
            System.arraycopy(header3, 0, cmd3Rest, 0, header3.length);
            System.arraycopy(cert, offset, cmd3Rest, header3.length, rest);
            offset += rest;
            AppLogger.info(tag, "begin Send '7E26' cmd part 3, command bytes in str:" + HexUtil.bytesToHex(cmd3Rest) + "\n");
            try {
                result = deviceLink.transceive(cmd3Rest, cmd3Rest.length);
                if (result == null) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            AppLogger.info(tag, "Minipay device hash server cert return 3:" + result + "\n");
            if (!"9000".equals(result)) {
                return false;
            }
        } else {
            // Masking leaves the value unchanged here, because certLength is at most 253 in this
            // branch.
            int part3Length = layout.certLength & 0xff;
            header3[4] = (byte) (part3Length + 2 & 0xff);
            byte[] cmd3 = new byte[header3.length + part3Length];
            System.arraycopy(header3, 0, cmd3, 0, header3.length);
            System.arraycopy(cert, offset, cmd3, header3.length, part3Length);
            offset += part3Length;
            AppLogger.info(tag, "begin Send '7E26' cmd part 3, command bytes in str:" + HexUtil.bytesToHex(cmd3) + "\n");
            try {
                result = deviceLink.transceive(cmd3, cmd3.length);
                if (result == null) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            AppLogger.info(tag, "Minipay device hash server cert return 3:" + result + "\n");
            if (!"9000".equals(result)) {
                return false;
            }
        }

        // part 4: the rest of the certificate in chunks of at most 253 bytes
        byte[] header4 = HexUtil.hexToBytes("7e260000000000");
        // Sends whatever follows the certificate field, 253 bytes at a time. Only the final chunk
        // gets 40 in byte 5: 600 remaining bytes go as 253, 253 and 94, with the 94-byte chunk
        // flagged. If nothing remains, this loop sends nothing.
        boolean lastChunk = false;
        while (offset < cert.length) {
            int chunkLength;
            if (cert.length - offset > 253) {
                chunkLength = 253;
            } else {
                lastChunk = true;
                chunkLength = cert.length - offset;
            }
            int cmdLength = header4.length + chunkLength;
            header4[4] = (byte) (chunkLength + 2 & 0xff);
            byte[] cmd4 = new byte[cmdLength];
            if (lastChunk) {
                header4[5] = 0x40;
            }
            System.arraycopy(header4, 0, cmd4, 0, header4.length);
            System.arraycopy(cert, offset, cmd4, header4.length, chunkLength);
            offset += chunkLength;
            AppLogger.info(tag, "begin Send '7E26' cmd part 4, command bytes in str:" + HexUtil.bytesToHex(cmd4) + "\n");
            try {
                result = deviceLink.transceive(cmd4, cmd4.length);
                if (result == null) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            AppLogger.info(tag, "Minipay device hash server cert return 4:" + result + "\n");
            if (!"9000".equals(result)) {
                return false;
            }
        }

        // Progress message with what 66, arg1 13 and a text ending in 50%.
        handler.obtainMessage(66, 13, 0, "\u6b63\u5728\u5efa\u7acb\u5b89\u5168\u901a\u9053...50%").sendToTarget();

        // part 5 and 6: '7E27' data
        byte[] tail = CupCertParser.buildSignatureBlob(serverCert);
        // The signature blob goes with 7E 27. Up to 253 bytes it goes as a single command with C0
        // in byte 5. Longer blobs send 253 bytes with 80 and length FF, then chunks of up to 253
        // bytes with 00, the last flagged 40. For example, 300 bytes go as 253 and then 47.
        if (tail == null) {
            return false;
        }
        if (tail.length > 253) {
            byte[] header5 = HexUtil.hexToBytes("7e270000008000");
            header5[4] = (byte) 0xFF;
            byte[] cmd5 = new byte[header5.length + 253];
            System.arraycopy(header5, 0, cmd5, 0, header5.length);
            System.arraycopy(tail, 0, cmd5, header5.length, 253);
            int tailOffset = 253;
            AppLogger.info(tag, "begin Send '7E27' cmd part 5, command bytes in str:" + HexUtil.bytesToHex(cmd5) + "\n");
            try {
                result = deviceLink.transceive(cmd5, cmd5.length);
                if (result == null) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            AppLogger.info(tag, "Minipay device hash server cert return 5:" + result + "\n");
            if (!"9000".equals(result)) {
                return false;
            }

            boolean lastTailChunk = false;
            byte[] header6 = HexUtil.hexToBytes("7e270000000000");
            while (tailOffset < tail.length) {
                int chunkLength;
                if (tail.length - tailOffset > 253) {
                    chunkLength = 253;
                } else {
                    lastTailChunk = true;
                    chunkLength = tail.length - tailOffset;
                }
                int cmdLength = header6.length + chunkLength;
                header6[4] = (byte) (chunkLength + 2 & 0xff);
                byte[] cmd6 = new byte[cmdLength];
                if (lastTailChunk) {
                    header6[5] = 0x40;
                }
                System.arraycopy(header6, 0, cmd6, 0, header6.length);
                System.arraycopy(tail, tailOffset, cmd6, header6.length, chunkLength);
                tailOffset += chunkLength;
                AppLogger.info(tag, "begin Send '7E27' cmd part 6, command bytes in str:" + HexUtil.bytesToHex(cmd6) + "\n");
                try {
                    result = deviceLink.transceive(cmd6, cmd6.length);
                    if (result == null) {
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                AppLogger.info(tag, "Minipay device hash server cert return 6:" + result + "\n");
                if (!"9000".equals(result)) {
                    return false;
                }
            }
            return true;
        }

        // Single-command path for a blob of at most 253 bytes.
        byte[] header5 = HexUtil.hexToBytes("7e27000000c000");
        int tailLength = tail.length;
        header5[4] = (byte) (tailLength + 2 & 0xff);
        byte[] cmd5 = new byte[header5.length + tailLength];
        System.arraycopy(header5, 0, cmd5, 0, header5.length);
        System.arraycopy(tail, 0, cmd5, header5.length, tailLength);
        AppLogger.info(tag, "begin Send '7E27' cmd part 5, command bytes in str:" + HexUtil.bytesToHex(cmd5) + "\n");
        try {
            result = deviceLink.transceive(cmd5, cmd5.length);
            if (result == null) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        AppLogger.info(tag, "Minipay device hash server cert return 5:" + result + "\n");
        if (!"9000".equals(result)) {
            return false;
        }
        return true;
    }

    /**
     * Joins the yyMMdd date with the current milliseconds, so a 13-digit millisecond value gives a
     * 19-character number. Two calls in the same millisecond return the same number.
     */
    private String generateOrderNumber() {
        long currentTimeMillis = System.currentTimeMillis();

        AppLogger.info (tag,"current time:" + String.valueOf (currentTimeMillis));

        Date expireDate = new Date ();
        String str = shortDateFormat.format (expireDate);
        str = str + String.valueOf(currentTimeMillis);

        return str;
    }

    // Reads the client hello from the device and sends it to the VPN server.
    private boolean createSecChannel() {
        // The command 7E 25 00 00 21 asks for 0x21 (33) bytes, the hello length that the sign
        // command later copies.
        boolean result = false;
        byte[] cmd = new byte[5];
        cmd[0] = 0x7E;
        cmd[1] = 0x25;
        cmd[4] = 0x21;
        int retry = 0;
        String response;
        // Repeats the read while the reply is null or starts with 20, with up to 7 sends as retry
        // runs from 0 to 6. A transceive exception returns false at once.
        while (true) {
            try {
                response = deviceLink.transceive(cmd, 5);
            } catch (Exception e) {
                e.printStackTrace();
                return result;
            }
            if (response != null && !response.startsWith("20")) {
                AppLogger.info(tag, "create sec channel return:" + response + "\n");
                AppLogger.info(tag, "create sec channel return length:" + response.length() / 2 + "\n");
                break;
            }
            if (retry > 5) {
                AppLogger.info(tag, "create sec channel nil return!!!\n");
                break;
            }
            retry++;
            AppLogger.info(tag, "create sec channel retry " + retry + "\n");
        }

        // Whatever reply the loop ended with must end in 9000. Its first byte is the hello type
        // and the rest is the random value.
        if (response != null) {
            int length = response.length();
            if (length >= 4 && "9000".equals(response.substring(length - 4))) {
                length -= 4;
                String helloHex = response.substring(0, length);
                this.clientHello = HexUtil.hexToBytes(helloHex);
                AppLogger.info(tag, "client hello data:" + clientHello);
                if (helloHex.length() > 2) {
                    byte[] random = HexUtil.hexToBytes(helloHex.substring(2));
                    AppLogger.info(tag, "Device return random number:" + HexUtil.bytesToHex(random) + "\n");
                    try {
                        Frame hello = new Frame();
                        hello.setType(clientHello[0]);
                        hello.setData(random);
                        // The hello is sent as a frame typed by the device's first byte and
                        // carrying only the random part.
                        Response helloResponse = vpnConnection.transmit(hello);
                        AppLogger.info(tag, "VPN send Hello result code:" + helloResponse.getCode() + "\n");
                        AppLogger.info(tag, "VPN send Hello error message:" + helloResponse.getLabel() + "\n");
                        Record record = helloResponse.getRecord();
                        if (record != null) {
                            handleVpnResponse(record);
                            // Server records are chained through getNext. The walk stops at a null
                            // next or at a record whose length is 0.
                            while (record.getNext() != null && record.getLength() > 0) {
                                record = record.getNext();
                                handleVpnResponse(record);
                            }
                        } else {
                            AppLogger.info(tag, "VPN send Hello nil return!!!\n");
                        }
                        // Succeeds only if both a server hello and a server certificate arrived in
                        // the chain.
                        if (this.serverHello != null && serverCert != null) {
                            result = true;
                        }
                    } catch (Exception e) {
                        AppLogger.error(tag, "VPN send client Hello ERROR:" + e.getLocalizedMessage() + "\n");
                    }
                }
            }
        }
        return result;
    }

    // Collects master key, client certificate and client signature from the device.
    private ClientCredentials readClientCredentials () {
        // Each of the device reads below must succeed, or the method returns null and
        // verifyClientCert fails.
        ClientCredentials credentials = new ClientCredentials(this);
        // The command 7E 29 00 00 80 returns the master key followed by a 9000 status.
        byte[] exportCmd = new byte[5];
        exportCmd[0] = 0x7E;
        exportCmd[1] = 0x29;
        exportCmd[4] = (byte) 0x80;
        String response;
        try {
            response = deviceLink.transceive(exportCmd, 5);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (response == null || response.length() < 4) {
            return null;
        }
        AppLogger.info(tag, "Export Master Key result:" + response);
        int length = response.length();
        if (!"9000".equals(response.substring(length - 4))) {
            return null;
        }
        length -= 4;
        credentials.setMasterKey(HexUtil.hexToBytes(response.substring(0, length)));

        // The command 7E 23 returns info bytes, status included. The first byte must be 0x61, and
        // the second gives the length requested by the first 7E 24 read.
        byte[] readCertCmd = new byte[5];
        readCertCmd[0] = 0x7E;
        readCertCmd[1] = 0x23;
        byte[] certInfo;
        try {
            String certInfoHex = deviceLink.transceive(readCertCmd, 5);
            if (certInfoHex == null) {
                return null;
            }
            certInfo = HexUtil.hexToBytes(certInfoHex);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        AppLogger.info(tag, "Read client cert result:" + HexUtil.bytesToHex(certInfo));

        StringBuffer buffer = new StringBuffer();
        if (0x61 != certInfo[0]) {
            AppLogger.info(tag, "Read client cert content ERROR!");
            this.log.append("Read client cert content ERROR!\n");
            return null;
        }

        AppLogger.info(tag, "Recv client cert length:" + HexUtil.byteToHex(certInfo[1]));
        byte[] getCertCmd = new byte[5];
        getCertCmd[0] = 0x7E;
        getCertCmd[1] = 0x24;
        getCertCmd[4] = certInfo[1];
        String certPart;
        try {
            certPart = deviceLink.transceive(getCertCmd, 5);
            if (certPart == null) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        int partLength = certPart.length();
        // Strips the trailing four-character status word, so each part is assumed to be at least
        // four characters long.
        buffer.append(certPart.substring(0, partLength - 4));
        String statusWord = certPart.substring(partLength - 4);

        // "61xx" means xx more bytes are waiting
        boolean completed;
        // "61xx" triggers another 7E 24 read with Le xx. completed becomes true when a read
        // returns "9000", the first one included. Any other status leaves it false, and the method
        // returns null.
        while (true) {
            if (!statusWord.startsWith("61")) {
                completed = "9000".equals(statusWord);
                break;
            }
            // For example, status 6140 requests 0x40, which is 64 more bytes.
            byte remaining = HexUtil.hexToBytes(statusWord.substring(2))[0];
            byte[] nextCmd = new byte[5];
            nextCmd[0] = 0x7E;
            nextCmd[1] = 0x24;
            nextCmd[4] = remaining;
            String nextPart;
            try {
                nextPart = deviceLink.transceive(nextCmd, 5);
                if (nextPart == null) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            int nextLength = nextPart.length();
            buffer.append(nextPart.substring(0, nextLength - 4));
            statusWord = nextPart.substring(nextLength - 4);
            if ("9000".equals(statusWord)) {
                completed = true;
                break;
            }
        }
        AppLogger.info(tag, "Read client cert content(completed):" + buffer.toString());
        if (!completed) {
            return null;
        }
        credentials.setClientCert(HexUtil.hexToBytes(buffer.toString()));

        // sign client hello and server hello
        byte[] signCmd = new byte[72];
        // 72-byte sign command: a 5-byte header with length 0x42 (66), 33 client-hello bytes, 33
        // server-hello bytes and a trailing 00, so index ends at 72. Both hellos must hold at
        // least 33 bytes.
        signCmd[0] = 0x7E;
        signCmd[1] = 0x28;
        signCmd[2] = 0x00;
        signCmd[3] = 0x00;
        signCmd[4] = 0x42;
        int index = 5;
        for (int i = 0; i < 33; i++) {
            signCmd[index++] = clientHello[i];
        }
        for (int i = 0; i < 33; i++) {
            signCmd[index++] = this.serverHello[i];
        }
        signCmd[index++] = 0x00;
        AppLogger.info(tag, "Client sign cmd bytes:" + HexUtil.bytesToHex(signCmd));
        this.log.append("Client sign cmd bytes:" + HexUtil.bytesToHex(signCmd));
        String signResult;
        try {
            signResult = deviceLink.transceive(signCmd, index);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        AppLogger.info(tag, "Client sign result:" + signResult);
        this.log.append("Client sign result:" + signResult + "\n");
        if (signResult == null || signResult.length() < 4) {
            return null;
        }
        int signLength = signResult.length();
        if (!"9000".equals(signResult.substring(signLength - 4))) {
            return null;
        }
        signLength -= 4;
        credentials.setSignature(HexUtil.hexToBytes(signResult.substring(0, signLength)));
        return credentials;
    }    

    /**
     * Sends the device's master key, client certificate and signature as three records in one
     * exchange, with flags -123, -125 and -124. It succeeds only if the server's reply chain
     * supplies serverHmac, which reset cleared at the start of this attempt.
     */
    private boolean verifyClientCert () {
        ClientCredentials credentials = readClientCredentials();
        if (credentials == null) {
            return false;
        }

        Record masterKey = new Record();
        byte[] keyBytes = credentials.getMasterKey();
        masterKey.setFlag((byte) -123);
        masterKey.setLength(keyBytes.length);
        masterKey.setPayload(keyBytes);

        Record clientCert = new Record();
        byte[] certBytes = credentials.getClientCert();
        clientCert.setFlag((byte) -125);
        clientCert.setLength(certBytes.length);
        clientCert.setPayload(certBytes);

        Record signature = new Record();
        byte[] signBytes = credentials.getSignature();
        signature.setFlag((byte) -124);
        signature.setLength(signBytes.length);
        signature.setPayload(signBytes);

        Response response = vpnConnection.exchange(masterKey, clientCert, signature);
        int code = response.getCode();
        AppLogger.info(tag, "VPN cert verification - return code:" + code);
        AppLogger.info(tag, "VPN cert verification - return error msg:" + vpnConnection.getDescription(code));
        AppLogger.info(tag, "VPN cert verification - log message:" + response.getLabel());
        this.log.append("VPN cert verification - return code:" + code + "\n");
        this.log.append("VPN cert verification - log message:" + response.getLabel() + "\n");
        if (code != 0) {
            return false;
        }

        Record record = response.getRecord();
        if (record != null) {
            handleVpnResponse(record);
            // Same chain walk as in createSecChannel: stop at a null next or at a zero-length
            // record.
            while (record.getNext() != null && record.getLength() > 0) {
                record = record.getNext();
                handleVpnResponse(record);
            }
            return serverHmac != null;
        }
        AppLogger.info(tag, "VPN client cert verification nil return!!!\n");
        return false;
    }
    
    /**
     * Three device steps in order. First, 7E 2A 00 01 forwards the server HMAC and must get
     * exactly 9000. Then 7E 2A 00 00 reads the client finished data. Once the server side returns
     * 0 for it, 7E 2A 00 02 completes the handshake. Only that last path returns true.
     */
    private boolean finishHandshake () {
        boolean result = false;
        // 26 bytes: a 5-byte header with length 0x14 (20), 20 bytes of serverHmac and a trailing
        // 00. serverHmac must hold at least 20 bytes.
        byte[] serverFinished = new byte[26];
        serverFinished[0] = 0x7E;
        serverFinished[1] = 0x2A;
        serverFinished[2] = 0x00;
        serverFinished[3] = 0x01;
        serverFinished[4] = 0x14;
        int index = 5;
        for (int i = 0; i < 20; i++) {
            serverFinished[index++] = serverHmac[i];
        }
        serverFinished[index++] = 0x00;
        String response;
        try {
            response = deviceLink.transceive(serverFinished, index);
            if (response == null) {
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        AppLogger.info(tag, "Server Finished Cmd result:" + response);

        if ("9000".equals(response)) {
            byte[] clientFinishedCmd = new byte[5];
            clientFinishedCmd[0] = 0x7E;
            clientFinishedCmd[1] = 0x2A;
            clientFinishedCmd[4] = 0x14;
            String clientFinishedHex;
            try {
                clientFinishedHex = deviceLink.transceive(clientFinishedCmd, 5);
                if (clientFinishedHex == null) {
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return result;
            }
            AppLogger.info(tag, "Client Finished Cmd result:" + clientFinishedHex);

            Record clientFinished = new Record();
            // Strips the last four hex characters as the status word, whose value is not checked
            // here.
            byte[] finishedBytes = HexUtil.hexToBytes(clientFinishedHex.substring(0, clientFinishedHex.length() - 4));
            clientFinished.setFlag((byte) -121);
            clientFinished.setLength(finishedBytes.length);
            clientFinished.setPayload(finishedBytes);
            AppLogger.info(tag, "client finished:\n" + HexUtil.bytesToHex(finishedBytes));
            this.log.append("client finished:\n" + HexUtil.bytesToHex(finishedBytes) + "\n");

            // The client finished record, flagged -121, is passed to the server. A result of 0 is
            // required before the final device command is sent.
            if (vpnConnection.getLengthOf(clientFinished) == 0) {
                byte[] doneCmd = new byte[5];
                doneCmd[0] = 0x7E;
                doneCmd[1] = 0x2A;
                doneCmd[3] = 0x02;
                String doneResult;
                try {
                    doneResult = deviceLink.transceive(doneCmd, 5);
                    if (doneResult == null) {
                        return result;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return result;
                }
                // The final command's reply is only logged; any non-null reply counts as success.
                AppLogger.info(tag, "VPN Hand Shake Finished Cmd result:" + doneResult);
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns 0 on success or one of the AppConfig result codes; a failed transfer returns 9003
     * instead. The finally block runs after every return, including those inside the switch, so
     * disconnect runs in every case.
     */
    public int connectAndTransact (int txnType, String txnStr) {
        int result = 0;
        AppLogger.info(tag, "BEGIN VPNChannelThread");
        try {
            try {
                vpnConnection = CryptoFactory.create(context);
                vpnConnection.getFileSize(0L);
                AppLogger.info(tag, "VPN to be connected:" + AppConfig.activeHost + "/" + AppConfig.activePort);
                // A return of 0 means connected; any other value is looked up with getDescription
                // and yields resultChannelFailed.
                int connectResult = vpnConnection.indexOf(AppConfig.activeHost, AppConfig.activePort);
                if (connectResult != 0) {
                    AppLogger.info(tag, "[VPNChannelThread] VPN connection error message:"
                            + vpnConnection.getDescription(connectResult));
                    vpnConnection.getStatus();
                    vpnConnection.getOffset(0L);
                    result = AppConfig.resultChannelFailed;
                    return result;
                }
                AppLogger.info(tag, "[VPNChannelThread] VPN connection Successful!");
                // Tells the handler that the server connection is up, with what 66 and arg1 0.
                handler.obtainMessage(66, 0, 0).sendToTarget();

                // One attempt plus up to five retries, each 500 ms apart and announced as what 66,
                // arg1 255 with the retry number in arg2. The calling thread blocks for the sleeps
                // and for all device and server I/O.
                boolean established = establishSecureChannel();
                int retry = 0;
                while (!established && retry < 5) {
                    retry++;
                    Thread.sleep(500L);
                    handler.obtainMessage(66, 255, retry).sendToTarget();
                    AppLogger.error(tag, "retry to create VPN Sec Channel, time " + retry);
                    established = establishSecureChannel();
                }

                if (established) {
                    this.log.append("Create VPN sec channel succeed.\n");
                    // Channel ready: what 66, arg1 1.
                    handler.obtainMessage(66, 1, 0).sendToTarget();
                    String orderNumber = generateOrderNumber();
                    String orderTime = timeFormat.format(new Date());
                    // Maps the transaction kind to the protocol type byte 3, 4, 5, 9 or 16. Only
                    // load, card binding and terminal unbinding get orderNumber and orderTime
                    // appended as query-style parameters. Unknown kinds send nothing and return 0.
                    switch (txnType) {
                        case TransactionTypes.LOAD:
                        case TransactionTypes.CARD_BINDING:
                        case TransactionTypes.TERM_UNBINDING:
                            if (!sendTransaction((byte) 3,
                                    txnStr + "&orderNumber=" + orderNumber + "&orderTime=" + orderTime)) {
                                result = AppConfig.resultTxnFailed;
                            }
                            return result;
                        case TransactionTypes.BALANCE:
                            if (!sendTransaction((byte) 4, txnStr)) {
                                result = AppConfig.resultTxnFailed;
                            }
                            return result;
                        case TransactionTypes.PURCHASE:
                            if (!sendTransaction((byte) 5, txnStr)) {
                                result = AppConfig.resultTxnFailed;
                            }
                            return result;
                        case TransactionTypes.TRANSFER:
                            if (!sendTransaction((byte) 9, txnStr)) {
                                return 9003;
                            }
                            return result;
                        case TransactionTypes.YUETONGKA:
                            if (!sendTransaction((byte) 16, txnStr)) {
                                result = AppConfig.resultTxnFailed;
                            }
                            return result;
                        default:
                            vpnConnection.getStatus();
                            disconnect();
                            return result;
                    }
                }
                // A channel that never came up posts what 66 and arg1 255, with the negated
                // transaction type in arg2.
                handler.obtainMessage(66, 255, txnType * -1).sendToTarget();
                result = AppConfig.resultChannelFailed;
            } catch (Exception e) {
                disconnect();
                e.printStackTrace();
                AppLogger.error(tag, "Error Occur while connect to vpn:" + e.getMessage() + "\n");
                result = AppConfig.resultChannelException;
            }
        } finally {
            vpnConnection.getStatus();
            disconnect();
        }
        return result;
    }

    /**
     * Clears the handshake fields and the state before each channel attempt, so no attempt sees
     * another attempt's server data. The log text and retryFlag are kept.
     */
    public void reset() {
        this.clientHello = null;
        this.serverHello = null;
        this.serverCert  = null;
        this.serverHmac  = null;
        this.appData     = null;

        this.state = 0;
    }

    public void setState (int state) {
        this.state = state;
    }

    public void setHandler (Handler handler) {
        this.handler = handler;
    }

    public void setDeviceLink(DeviceLink deviceLink) {
        this.deviceLink = deviceLink;
    }

    /**
     * Calls getOffset(0L) and then getStatus on the connection and logs both results, so the
     * connection must already exist.
     */
    public void disconnect () {
        AppLogger.info(tag,"VPN un-init connection result:" + vpnConnection.getOffset(0L)+"\n");
        AppLogger.info(tag,"VPN dis-connection result:" + vpnConnection.getStatus() +"\n");
    }

    /**
     * Runs the four handshake steps in order and returns false at the first failure. It posts
     * progress messages with what 66, arg1 11 to 15 and texts ending in 10% to 90%. Success posts
     * arg1 2 with the elapsed milliseconds.
     */
    public boolean establishSecureChannel () {
        Date start = new Date (System.currentTimeMillis ());

        reset();

        handler.obtainMessage (66,
                               11,
                               0,
                               "\u6b63\u5728\u5efa\u7acb\u5b89\u5168\u901a\u9053...10%").sendToTarget ();

        //First Exchange
        boolean firstExchange = createSecChannel();

        if (firstExchange) {
            handler.obtainMessage (66,
                                   12,
                                   0,
                                   "\u6b63\u5728\u5efa\u7acb\u5b89\u5168\u901a\u9053...30%").sendToTarget ();

            // The server hello and certificate used here are the ones that createSecChannel just
            // stored.
            boolean ret = sendServerCert (this.serverHello, serverCert);
            if (!ret) {
                AppLogger.info (tag,"Server cert verification (by device) failed!");
                this.log.append ("Server cert verification (by device) failed!\n");
                return false;
            }
      
            handler.obtainMessage (66,
                                   14,
                                   0,
                                   "\u6b63\u5728\u5efa\u7acb\u5b89\u5168\u901a\u9053...70%").sendToTarget ();

            boolean verifyResult = verifyClientCert ();
            if (verifyResult) {
                handler.obtainMessage (66,
                                       15,
                                       0,
                                       "\u6b63\u5728\u5efa\u7acb\u5b89\u5168\u901a\u9053...90%").sendToTarget ();


                ret = finishHandshake ();
                if (ret) {
                    Date end = new Date (System.currentTimeMillis ());
                    // Whole-handshake duration in milliseconds, narrowed to int for the message's
                    // arg2.
                    int timeElapse = (int) (end.getTime () - start.getTime ());

                    handler.obtainMessage (66,
                                           2,
                                           timeElapse).sendToTarget ();
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }

        } else {
            return false;
        }

    }
}
