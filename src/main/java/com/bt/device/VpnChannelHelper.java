/*
 * Sets up an encrypted session between a card device and a payment gateway, then relays one
 * transaction over it and reports each step to the UI. startTransaction hands its parameters to a
 * WorkerThread and creates a SecurityKeyboard. runTransaction opens a CardChannel and calls
 * connectSecureChannel, which runs four handshake stages in a fixed order: createSecureChannel,
 * sendDeviceCertificate, verifyVpnCertificate and finishHandshake. Each stage relies on the hello,
 * certificate and HMAC buffers that handleVpnResponse fills from earlier server records.
 * sendTransaction then loops between server blocks, a TxnMessage session and device commands, and
 * handleDeviceData pauses the worker whenever the device needs a PIN, an amount or a confirmation.
 * Every outcome reaches the UI as a handler message with what -2147483647 and a JSON string built
 * by buildResultJson.
 */
package com.bt.device;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;


import com.d.a.secchannel.CardChannel;
import com.d.a.secchannel.CryptoFactory;
import com.telmelio.crypto.model.Frame;
import com.telmelio.crypto.model.Record;
import com.telmelio.crypto.model.Response;
import com.telmelio.keypad.SecurityKeyboard;
import com.unionpay.minipay.newUI.AppLogger;
import com.unionpay.minipay.newUI.Transaction.model.TransactionTypes;
import com.unionpay.minipay.newUI.util.HexUtil;
import com.unionpay.minipay.newUI.vpn.CardDataHolder;
import com.unionpay.minipay.newUI.vpn.CupCertParser;
import com.unionpay.minipay.newUI.vpn.ParseResult;

import lib.txn.protocol.message.core.MessageStep;
import lib.txn.protocol.message.core.TxnMessage;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the secure VPN channel between the card device and the server and relays transactions over it.
 */
public class VpnChannelHelper {
    /**
     * Used for the input-method and window services, for CryptoFactory.create, for keyboard
     * creation and for posting the input view to the UI thread.
     */
    private Activity activity = null;
    /**
     * Created anew by each startTransaction call, in keyboard mode 3 when channelMode is 3 and
     * mode 1 otherwise; showInputView builds its view from trackData.
     */
    private SecurityKeyboard deviceLink;
    /**
     * Every device command goes through this object. sendAndGetHex returns the reply as hex with
     * the two status bytes last, while sendRaw and transmit return raw bytes that handleStatusWord
     * reads directly.
     */
    BtDeviceManager apduSender;
    /**
     * A twelve-digit zero-padded decimal string from setAmount that is later read as hex into six
     * command bytes, so "000000002500" becomes 00 00 00 00 25 00.
     */
    private String amount;
    InputMethodManager inputMethodManager;
    /**
     * When this is 3, runTransaction uses the second default gateway host. runTransaction reads
     * the field rather than its own parameter, and it picks the host before connectSecureChannel
     * calls resetState, which sets the field back to 0.
     */
    private int channelMode;
    /**
     * A hex string set by setPinBlock; the tag 02 branch of handleDeviceData reads it only after
     * the worker has been woken.
     */
    private String pinBlock;
    /**
     * For balance enquiries, tag 07 fills this and the 90 02 success report carries it. For other
     * types, handleStatusWord overwrites it just before reporting.
     */
    private String resultText;
    /**
     * Set by runTransaction before sendTransaction starts, because handleStatusWord and
     * handleDeviceData choose their reports and follow-up commands from it.
     */
    private int transType;
    /**
     * The hex text of the tag 02 value with every F digit removed; showInputView passes it to
     * createKeyboardView.
     */
    private String trackData;
    View inputView;
    /**
     * Receives every progress, prompt, success and failure report as a message with what
     * -2147483647 and a JSON string as obj.
     */
    private Handler handler = null;
    /**
     * Created per transaction in runTransaction. closeChannel and the finally block call it with
     * no null check, so it must be set before either runs.
     */
    private CardChannel secureChannel = null;
    /**
     * Holds the device reply to the hello command minus its status word. Byte 0 becomes the Frame
     * type, and exportClientCertificate signs over its first 33 bytes.
     */
    private byte[] clientHello = null;
    /**
     * handleVpnResponse fills this and the three fields below it from server records, keyed by
     * flag. resetState clears them before each handshake attempt, so a null value means the record
     * has not arrived yet in this attempt.
     */
    private byte[] serverHello = null;
    private byte[] serverCert = null;
    private byte[] serverHmac = null;
    private byte[] appData = null;
    WindowManager windowManager;
    /**
     * Blocks in waitForSignal inside handleDeviceData. setPinBlock, setAmount and notifyWorker
     * wake it, and cancelTransaction interrupts it.
     */
    WorkerThread worker;
    private int pendingState;
    private static SimpleDateFormat dateSlashFormat = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Gives the orderTime parameter appended to load, card-binding and unbinding requests.
     */
    private static SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Gives the six-digit date prefix of generateOrderNo.
     */
    private static SimpleDateFormat shortDateFormat = new SimpleDateFormat("yyMMdd");

    /**
     * Captures the activity, handler and device manager and looks up the two system services the
     * keyboard and input view need. The string keys passed to getSystemService are the values of
     * the Context input-method and window service constants.
     */
    public VpnChannelHelper(Activity act, Handler hander, BtDeviceManager deviceManager) {
        this.inputView = null;
        this.windowManager = null;
        this.pendingState = 0;
        this.activity = act;
        this.apduSender = deviceManager;
        this.handler = hander;
        this.inputMethodManager = (InputMethodManager) this.activity.getSystemService("input_method");
        this.windowManager = (WindowManager) this.activity.getSystemService("window");
    }

    /**
     * Builds the JSON payload of every handler message: resultStatus, detailedCode and memo, then
     * any extra params. An extra entry with one of those three keys replaces the earlier value.
     * For example, (36865, 3, "x", null) gives {"resultStatus":36865,"detailedCode":3,"memo":"x"}.
     */
    private String buildResultJson(int code, int extra, String message, HashMap<String, String> params) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("resultStatus", code);
            jsonObject.put("detailedCode", extra);
            jsonObject.put("memo", message);
            // org.json's put with a null value removes the key, so a null memo or param value
            // leaves that key out instead of writing null.
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            // If a put fails, the object built up to that point is still returned as the message
            // text.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Wraps a session device command in the 7F 2B 00 00 header, a one-byte length, the payload and
     * a trailing 0 byte, and sends the whole array. A 3-byte payload gives a 9-byte command: five
     * header bytes, the three bytes, then 00.
     */
    private String sendFrame(byte[] hexBytes) {
        byte[] cmd = new byte[hexBytes.length + 6];
        cmd[0] = 127;
        cmd[1] = 43;
        cmd[2] = 0;
        cmd[3] = 0;
        // The cast keeps only the low eight bits of the payload length.
        cmd[4] = (byte) hexBytes.length;
        int idx = 5;
        int i = 0;
        while (i < hexBytes.length) {
            cmd[idx] = hexBytes[i];
            i++;
            idx++;
        }
        // idx2 is the full command length passed to sendAndGetHex: the payload length plus 6.
        int idx2 = idx + 1;
        cmd[idx] = 0;
        // Returned unchanged when the send throws. handleDeviceData then sees FF FF, and
        // handleStatusWord treats a first byte other than 90 or 6F as a failed reply.
        String resultStr = "FFFF";
        try {
            resultStr = this.apduSender.sendAndGetHex(cmd, idx2);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.debug("JWSMART", "SEND EXCEPTION:" + e.toString());
        }
        return resultStr;
    }

    /**
     * Sorts one server record by its signed flag byte into the shared handshake buffers. -127
     * (0x81) is the server hello, -126 is the certificate, -122 is the HMAC, and every other flag
     * is application data. A later record with the same flag replaces the earlier one.
     */
    private void handleVpnResponse(Record record) {
        AppLogger.debug("VPNChannelHelper", "VPN return data type:" + HexUtil.byteToHex(record.getFlag()));
        AppLogger.debug("VPNChannelHelper", "VPN return data len:" + record.getLength());
        AppLogger.debug("VPNChannelHelper", "VPN return data in byte:" + HexUtil.bytesToHex(record.getPayload()));
        Log.i("JWSMART RSP", HexUtil.bytesToHex(record.getPayload()));
        if (-127 == record.getFlag()) {
            this.serverHello = record.getPayload();
            AppLogger.debug("VPNChannelHelper", "VPN recv server Hello data:" + HexUtil.bytesToHex(this.serverHello) + "\n");
        } else if (-126 == record.getFlag()) {
            this.serverCert = record.getPayload();
            AppLogger.debug("VPNChannelHelper", "VPN recv server Cert data:" + HexUtil.bytesToHex(this.serverCert));
        } else if (-122 == record.getFlag()) {
            this.serverHmac = record.getPayload();
            AppLogger.debug("VPNChannelHelper", "VPN recv server HMAC data:" + HexUtil.bytesToHex(this.serverHmac));
        } else {
            this.appData = record.getPayload();
            AppLogger.debug("VPNChannelHelper", "VPN recv server appdataa:" + HexUtil.bytesToHex(this.appData));
        }
    }

    /**
     * Relays one transaction. It builds the plaintext request, writes it to the secure channel,
     * and lets a TxnMessage session turn each server reply into device commands. The session's
     * next server request is sent on the following round. It returns true once the session or the
     * device has ended the exchange, and false when the channel or the data fails before that.
     * Every failure is reported on the handler before returning.
     */
    private boolean sendTransaction(byte transType, String extParams) {
        byte[] extBytes = extParams.getBytes();
        // Layout: two big-endian length bytes, the bytes 67 77 68, the transaction type, a 0 byte,
        // then extParams. For the 3-byte extParams "a=1", the array has 10 bytes, dataIdx ends at
        // 10, and the length field is 8 (00 08), which counts everything after the length bytes.
        byte[] tranxData = new byte[extBytes.length + 7];
        tranxData[2] = 67;
        tranxData[3] = 77;
        tranxData[4] = 68;
        tranxData[5] = transType;
        tranxData[6] = 0;
        int dataIdx = 7;
        int i = 0;
        while (i < extBytes.length) {
            tranxData[dataIdx] = extBytes[i];
            i++;
            dataIdx++;
        }
        // The length field is written after the copy because it depends on where dataIdx stops.
        tranxData[0] = (byte) ((dataIdx - 2) / 256);
        tranxData[1] = (byte) ((dataIdx - 2) % 256);
        int validLen = dataIdx;
        boolean isFirstBlock = true;
        boolean isResultOk = false;
        // Each round makes one channel write and, if application data comes back, runs the session
        // until it either needs the server again or finishes.
        while (!isResultOk) {
            Response resp;
            if (isFirstBlock) {
                isFirstBlock = false;
                AppLogger.debug("Transaction request txnData:", HexUtil.bytesToHex(tranxData));
                Log.i("JWSMART Send to vpn plain", HexUtil.bytesToHex(tranxData));
                // Only the first write uses block type 1 with the locally built request. Later
                // rounds use type 2 with the array taken from session.getServerData().
                resp = this.secureChannel.writeBlock(1L, tranxData, validLen);
            } else {
                Log.i("JWSMART Send to vpn", HexUtil.bytesToHex(tranxData));
                resp = this.secureChannel.writeBlock(2L, tranxData, tranxData.length);
            }
            // A nonzero channel code ends the transaction with a report that quotes the code, and
            // false is returned.
            if (resp.getCode() != 0) {
                this.handler.obtainMessage(-2147483647, buildResultJson(36866, -2, "通讯异常,错误码: " + String.valueOf(resp.getCode()), null)).sendToTarget();
                isResultOk = false;
                break;
            }
            Record record = resp.getRecord();
            // Cleared before the records are read, so that a round without an application-data
            // record reaches the failure branch instead of reusing the previous round's data.
            this.appData = null;
            if (record != null) {
                handleVpnResponse(record);
                // The first record is handled above. This loop handles the following ones and
                // stops after a record that has no successor or whose length is 0.
                do {
                    record = record.getNext();
                    if (record == null) {
                        break;
                    }
                    handleVpnResponse(record);
                } while (record.getNext() != null && record.getLength() > 0);
            } else {
                this.handler.obtainMessage(-2147483647, buildResultJson(36866, -2, "通讯异常", null)).sendToTarget();
                break;
            }
            if (this.appData != null) {
                TxnMessage session = new TxnMessage();
                session.setData(this.appData);
                byte[] RspData = null;
                byte[] RspCode = new byte[2];
                // The first process call gets no response data and the status bytes 90 00. Later
                // calls get the previous device reply split into its data and its last two bytes.
                RspCode[0] = -112;
                try {
                    while (true) {
                        Log.i("do minipay apdu", "com");
                        // Each step either asks for a device command or says the server is needed.
                        // States 2 and 3 at that point end the transaction; any other state sends
                        // the session's server data on the next round.
                        MessageStep apduReply = session.process(RspData, RspCode);
                        if (apduReply.needsServer()) {
                            // State 2 is reported as a success by passing the synthetic status 90
                            // 02 through handleStatusWord, which chooses the text and code from
                            // transType.
                            if (session.getState() == 2) {
                                isResultOk = true;
                                handleStatusWord(new byte[] {-112, 2});
                            } else if (session.getState() == 3) {
                                isResultOk = true;
                                this.handler.obtainMessage(-2147483647, buildResultJson(36866, -2, new String(session.getResultInfo(), "utf-8"), null)).sendToTarget();
                            }
                            // the session's next request goes out on the following round
                            tranxData = session.getServerData();
                            break;
                        }
                        // A non-empty tip only triggers a generic progress message; the tip bytes
                        // are not shown.
                        if (apduReply.getTip().length != 0) {
                            this.handler.obtainMessage(-2147483647, buildResultJson(36865, 3, "交易处理中", null)).sendToTarget();
                        }
                        // handleDeviceData returns the value of tag 01 from the device reply, and
                        // that value ends in its own two status bytes. Those bytes are checked
                        // here, and the rest becomes the response data for the next process call.
                        byte[] deviceReply = handleDeviceData(sendFrame(apduReply.getDeviceCommand()));
                        // A final or failing device status has already been reported by
                        // handleStatusWord, so the method returns true at once and skips the
                        // server.
                        if (!handleStatusWord(deviceReply)) {
                            return true;
                        }
                        Log.i("parseForBuleData", HexStrings.toHex(deviceReply));
                        RspData = new byte[deviceReply.length - 2];
                        System.arraycopy(deviceReply, 0, RspData, 0, RspData.length);
                        System.arraycopy(deviceReply, deviceReply.length - 2, RspCode, 0, 2);
                    }
                } catch (Exception e) {
                    // A transaction the user cancelled (the worker is interrupted) ends without a report.
                    if (!(e instanceof java.util.concurrent.CancellationException)) {
                        this.handler.obtainMessage(-2147483647, buildResultJson(36866, -2, "数据异常", null)).sendToTarget();
                    }
                    break;
                }
            } else {
                // Nothing for the reader: the server's reply ends the transaction.
                this.handler.obtainMessage(-2147483647, buildResultJson(36866, -2, "数据异常", null)).sendToTarget();
                break;
            }
        }
        return isResultOk;
    }

    /**
     * Passes the server certificate body and its signature to the device in chunks so the device can check it.
     */
    private boolean sendDeviceCertificate(byte[] clientHello2, byte[] serverCertByte) {
        // The certificate TLV body and the offsets parseCupCert finds in it set the size of each
        // chunk. Either returning null ends the method with false before any command is sent.
        byte[] certBody = CupCertParser.extractTlvBody(serverCertByte);
        if (null == certBody) {
            return false;
        }
        ParseResult certParts = CupCertParser.parseCupCert(certBody);
        if (null == certParts) {
            return false;
        }
        // Each command is a 7-byte header followed by data. Byte 4 counts the two bytes after it
        // plus the data, and byte 5 is a marker: 80 for the first 7E26 chunk, 20 for the second,
        // 10 for the certificate part, 00 for later chunks, with 40 set on the last chunk. For
        // example, secondaryOffset 100 gives byte 4 = 102 and a 107-byte command.
        byte[] cmdIns1 = HexUtil.hexToBytes("7e260000008000");
        // The & 255 keeps only the low byte, so the device sees (length + 2) mod 256.
        cmdIns1[4] = (byte) ((certParts.secondaryOffset + 2) & 255);
        byte[] cmdBytes = new byte[cmdIns1.length + certParts.secondaryOffset];
        System.arraycopy(cmdIns1, 0, cmdBytes, 0, cmdIns1.length);
        System.arraycopy(certBody, 0, cmdBytes, cmdIns1.length, certParts.secondaryOffset);
        int validCertoffset = certParts.secondaryOffset;
        AppLogger.debug("VPNChannelHelper", "begin Send '7E26' cmd part 1, command bytes in str:" + HexUtil.bytesToHex(cmdBytes) + "\n");
        String chipResult;
        try {
            chipResult = this.apduSender.sendAndGetHex(cmdBytes, cmdBytes.length);
            if (null == chipResult) {
                return false;
            }
        } catch (Exception e9) {
            e9.printStackTrace();
            return false;
        }
        AppLogger.debug("VPNChannelHelper", "Minipay device hash server cert return 1:" + chipResult + "\n");
        // The device must answer with the bare status 9000 and no data, or the whole check fails.
        if (!"9000".equals(chipResult)) {
            return false;
        }
        // The second chunk covers certBody from secondaryOffset up to certOffset.
        byte[] cmdIns2 = HexUtil.hexToBytes("7e260000002000");
        // Because the first two chunks cover certBody[0, certOffset) back to back,
        // validCertoffset2 ends up equal to certOffset.
        int c2dataLength = certParts.certOffset - certParts.secondaryOffset;
        cmdIns2[4] = (byte) ((c2dataLength + 2) & 255);
        byte[] cmdBytes2 = new byte[cmdIns2.length + c2dataLength];
        System.arraycopy(cmdIns2, 0, cmdBytes2, 0, cmdIns2.length);
        System.arraycopy(certBody, validCertoffset, cmdBytes2, cmdIns2.length, c2dataLength);
        int validCertoffset2 = validCertoffset + c2dataLength;
        AppLogger.debug("VPNChannelHelper", "begin Send '7E26' cmd part 2, command bytes in str:" + HexUtil.bytesToHex(cmdBytes2) + "\n");
        String chipResult2;
        try {
            chipResult2 = this.apduSender.sendAndGetHex(cmdBytes2, cmdBytes2.length);
            if (null == chipResult2) {
                return false;
            }
        } catch (Exception e8) {
            e8.printStackTrace();
            return false;
        }
        AppLogger.debug("VPNChannelHelper", "Minipay device hash server cert return 2:" + chipResult2 + "\n");
        if (!"9000".equals(chipResult2)) {
            return false;
        }
        // The third part is certLength bytes starting at certOffset. It is split only when it
        // exceeds 253, because 253 data bytes plus the two counted header bytes is 255, the most
        // byte 4 can hold.
        byte[] cmdIns3 = HexUtil.hexToBytes("7e260000001000");
        if (certParts.certLength > 253) {
            // -1 is the byte 0xFF, which is 253 + 2.
            cmdIns3[4] = -1;
            byte[] cmdBytes3 = new byte[cmdIns3.length + 253];
            System.arraycopy(cmdIns3, 0, cmdBytes3, 0, cmdIns3.length);
            System.arraycopy(certBody, validCertoffset2, cmdBytes3, cmdIns3.length, 253);
            int validCertoffset3 = validCertoffset2 + 253;
            AppLogger.debug("VPNChannelHelper", "begin Send '7E26' cmd part 3, command bytes in str:" + HexUtil.bytesToHex(cmdBytes3) + "\n");
            String chipResult3;
            try {
                chipResult3 = this.apduSender.sendAndGetHex(cmdBytes3, cmdBytes3.length);
                if (null == chipResult3) {
                    return false;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                return false;
            }
            AppLogger.debug("VPNChannelHelper", "Minipay device hash server cert return 3:" + chipResult3 + "\n");
            if (!"9000".equals(chipResult3)) {
                return false;
            }
            // The rest of the part goes in a second command that reuses the same header with the
            // 10 marker and a recomputed length. For certLength 300 this sends 253 bytes and then
            // 47, with byte 4 set to 49.
            int c3dataLengthRest = certParts.certLength - 253;
            cmdIns3[4] = (byte) ((c3dataLengthRest + 2) & 255);
            byte[] cmdBytes4 = new byte[cmdIns3.length + c3dataLengthRest];
            System.arraycopy(cmdIns3, 0, cmdBytes4, 0, cmdIns3.length);
            System.arraycopy(certBody, validCertoffset3, cmdBytes4, cmdIns3.length, c3dataLengthRest);
            int validCertoffset4 = validCertoffset3 + c3dataLengthRest;
            AppLogger.debug("VPNChannelHelper", "begin Send '7E26' cmd part 3, command bytes in str:" + HexUtil.bytesToHex(cmdBytes4) + "\n");
            String chipResult4;
            try {
                chipResult4 = this.apduSender.sendAndGetHex(cmdBytes4, cmdBytes4.length);
                if (null == chipResult4) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            AppLogger.debug("VPNChannelHelper", "Minipay device hash server cert return 3:" + chipResult4 + "\n");
            if (!"9000".equals(chipResult4)) {
                return false;
            }
            validCertoffset2 = validCertoffset4;
        } else {
            // The mask keeps the length within one byte; certLength is at most 253 on this branch.
            int c3dataLength2 = certParts.certLength & 255;
            cmdIns3[4] = (byte) ((c3dataLength2 + 2) & 255);
            byte[] cmdBytes5 = new byte[cmdIns3.length + c3dataLength2];
            System.arraycopy(cmdIns3, 0, cmdBytes5, 0, cmdIns3.length);
            System.arraycopy(certBody, validCertoffset2, cmdBytes5, cmdIns3.length, c3dataLength2);
            int validCertoffset5 = validCertoffset2 + c3dataLength2;
            AppLogger.debug("VPNChannelHelper", "begin Send '7E26' cmd part 3, command bytes in str:" + HexUtil.bytesToHex(cmdBytes5) + "\n");
            String chipResult5;
            try {
                chipResult5 = this.apduSender.sendAndGetHex(cmdBytes5, cmdBytes5.length);
                if (null == chipResult5) {
                    return false;
                }
            } catch (Exception e3) {
                e3.printStackTrace();
                return false;
            }
            AppLogger.debug("VPNChannelHelper", "Minipay device hash server cert return 3:" + chipResult5 + "\n");
            if (!"9000".equals(chipResult5)) {
                return false;
            }
            validCertoffset2 = validCertoffset5;
        }
        // The rest of certBody goes out in 253-byte 7E26 chunks while each reply is 9000. Once the
        // offset reaches the end of the body, the signature is sent and the method returns. If
        // part three already reached the end, the loop goes straight to the signature.
        boolean isEnd = false;
        byte[] cmdIns4 = HexUtil.hexToBytes("7e260000000000");
        String chipResult9;
        do {
            if (validCertoffset2 >= certBody.length) {
                // The signature blob comes from the full certificate bytes, not the extracted
                // body.
                byte[] sigByte = CupCertParser.buildSignatureBlob(serverCertByte);
                if (null == sigByte) {
                    return false;
                }
                // A signature longer than 253 bytes is sent as a first 7E27 chunk with marker 80,
                // then middle chunks with 00 and a last chunk with 40. Only a 9000 reply to every
                // chunk returns true.
                if (sigByte.length > 253) {
                    byte[] cmdIns5 = HexUtil.hexToBytes("7e270000008000");
                    cmdIns5[4] = -1;
                    byte[] cmdBytes6 = new byte[cmdIns5.length + 253];
                    System.arraycopy(cmdIns5, 0, cmdBytes6, 0, cmdIns5.length);
                    System.arraycopy(sigByte, 0, cmdBytes6, cmdIns5.length, 253);
                    int sigOffset = 253;
                    AppLogger.debug("VPNChannelHelper", "begin Send '7E27' cmd part 5, command bytes in str:" + HexUtil.bytesToHex(cmdBytes6) + "\n");
                    String chipResult6;
                    try {
                        chipResult6 = this.apduSender.sendAndGetHex(cmdBytes6, cmdBytes6.length);
                        if (null == chipResult6) {
                            return false;
                        }
                    } catch (Exception e5) {
                        e5.printStackTrace();
                        return false;
                    }
                    AppLogger.debug("VPNChannelHelper", "Minipay device hash server cert return 5:" + chipResult6 + "\n");
                    if (!"9000".equals(chipResult6)) {
                        return false;
                    }
                    boolean isEnd2 = false;
                    byte[] cmdIns6 = HexUtil.hexToBytes("7e270000000000");
                    // For a 600-byte signature: 253 bytes in the first command, then 253 more with
                    // marker 00, then the last 94 with marker 40 and byte 4 set to 96.
                    while (sigOffset < sigByte.length) {
                        int sigLen = 253;
                        if (sigByte.length - sigOffset <= 253) {
                            isEnd2 = true;
                            sigLen = sigByte.length - sigOffset;
                        }
                        cmdIns6[4] = (byte) ((sigLen + 2) & 255);
                        byte[] cmdBytes7 = new byte[cmdIns6.length + sigLen];
                        if (isEnd2) {
                            cmdIns6[5] = 64;
                        }
                        System.arraycopy(cmdIns6, 0, cmdBytes7, 0, cmdIns6.length);
                        System.arraycopy(sigByte, sigOffset, cmdBytes7, cmdIns6.length, sigLen);
                        sigOffset += sigLen;
                        AppLogger.debug("VPNChannelHelper", "begin Send '7E27' cmd part 6, command bytes in str:" + HexUtil.bytesToHex(cmdBytes7) + "\n");
                        String chipResult7;
                        try {
                            chipResult7 = this.apduSender.sendAndGetHex(cmdBytes7, cmdBytes7.length);
                            if (null == chipResult7) {
                                return false;
                            }
                        } catch (Exception e4) {
                            e4.printStackTrace();
                            return false;
                        }
                        AppLogger.debug("VPNChannelHelper", "Minipay device hash server cert return 6:" + chipResult7 + "\n");
                        if (!"9000".equals(chipResult7)) {
                            return false;
                        }
                    }
                    return true;
                }
                // A signature of 253 bytes or fewer goes in one command with marker C0.
                byte[] cmdIns7 = HexUtil.hexToBytes("7e27000000c000");
                cmdIns7[4] = (byte) ((sigByte.length + 2) & 255);
                byte[] cmdBytes8 = new byte[cmdIns7.length + sigByte.length];
                System.arraycopy(cmdIns7, 0, cmdBytes8, 0, cmdIns7.length);
                System.arraycopy(sigByte, 0, cmdBytes8, cmdIns7.length, sigByte.length);
                AppLogger.debug("VPNChannelHelper", "begin Send '7E27' cmd part 5, command bytes in str:" + HexUtil.bytesToHex(cmdBytes8) + "\n");
                String chipResult8;
                try {
                    chipResult8 = this.apduSender.sendAndGetHex(cmdBytes8, cmdBytes8.length);
                    if (null == chipResult8) {
                        return false;
                    }
                } catch (Exception e6) {
                    e6.printStackTrace();
                    return false;
                }
                AppLogger.debug("VPNChannelHelper", "Minipay device hash server cert return 5:" + chipResult8 + "\n");
                if (!"9000".equals(chipResult8)) {
                    return false;
                }
                return true;
            }
            int c3dataLength3;
            // isEnd marks the chunk that reaches the end of certBody. Byte 5 is set to 40 for it,
            // and because the header array is reused, it stays 40 for that chunk only.
            if (certBody.length - validCertoffset2 > 253) {
                c3dataLength3 = 253;
            } else {
                isEnd = true;
                c3dataLength3 = certBody.length - validCertoffset2;
            }
            cmdIns4[4] = (byte) ((c3dataLength3 + 2) & 255);
            byte[] cmdBytes9 = new byte[cmdIns4.length + c3dataLength3];
            if (isEnd) {
                cmdIns4[5] = 64;
            }
            System.arraycopy(cmdIns4, 0, cmdBytes9, 0, cmdIns4.length);
            System.arraycopy(certBody, validCertoffset2, cmdBytes9, cmdIns4.length, c3dataLength3);
            validCertoffset2 += c3dataLength3;
            AppLogger.debug("VPNChannelHelper", "begin Send '7E26' cmd part 4, command bytes in str:" + HexUtil.bytesToHex(cmdBytes9) + "\n");
            try {
                chipResult9 = this.apduSender.sendAndGetHex(cmdBytes9, cmdBytes9.length);
                if (null == chipResult9) {
                    return false;
                }
            } catch (Exception e7) {
                e7.printStackTrace();
                return false;
            }
            AppLogger.debug("VPNChannelHelper", "Minipay device hash server cert return 4:" + chipResult9 + "\n");
        } while ("9000".equals(chipResult9));
        // Reached when a body chunk gets a reply other than 9000.
        return false;
    }

    /**
     * Runs one complete transaction and returns a status code: 0 on success or for an unlisted
     * type, 90002 when connecting or the handshake fails, 90003 (9003 for transfers) when the
     * transaction fails, and 90000 when any exception escapes. Whatever the path, the finally
     * block calls getStatus and closeChannel, so the paths that already closed the channel close
     * it a second time.
     */
    final int runTransaction(int transType, String extParams, int channelMode) {
        // Sends the same five-byte 7E 31 command that cancelTransaction sends, before anything
        // else.
        this.apduSender.sendAndGetHex(new byte[]{126, 49, 0, 0, 0}, 5);
        try {
            this.secureChannel = CryptoFactory.create(this.activity);
            this.handler.obtainMessage(-2147483647, buildResultJson(36865, 3, "开始建立安全通道", null)).sendToTarget();
            this.secureChannel.getFileSize(0L);
            // The host comes from the minipay.gateway.host system property, and its default
            // depends on channelMode. Integer.getInteger supplies port 443 when
            // minipay.gateway.port is not set.
            String VPNServerAddr = System.getProperty("minipay.gateway.host", "172.17.248.136");
            if (3 == this.channelMode) {
                VPNServerAddr = System.getProperty("minipay.gateway.host", "minipayvpn.unionpay.com");
            }
            // indexOf returns 0 when it succeeds; any other value is reported as a connection
            // failure with code 90002.
            int state = this.secureChannel.indexOf(VPNServerAddr, Integer.getInteger("minipay.gateway.port", 443));
            if (state != 0) {
                this.handler.obtainMessage(-2147483647, buildResultJson(36866, -3, "安全通道连接失败", null)).sendToTarget();
                this.secureChannel.getStatus();
                this.secureChannel.getOffset(0L);
                return 90002;
            }
            boolean keyAgreeState = connectSecureChannel();
            if (!keyAgreeState) {
                // After a failed handshake, up to five more attempts follow, 500 ms apart, so
                // connectSecureChannel runs at most six times. Each retry reports its attempt
                // number, and the first success stops the loop.
                int currentCnt = 0;
                int timesCnt = 0;
                while (currentCnt < 5 && !keyAgreeState) {
                    currentCnt++;
                    // An interrupt from cancelTransaction during this sleep throws
                    // InterruptedException, which the outer catch reports and answers with 90000.
                    Thread.sleep(500L);
                    timesCnt++;
                    this.handler.obtainMessage(-2147483647, buildResultJson(36865, 3, "安全通道建立失败，进行第" + String.valueOf(timesCnt) + "尝试", null)).sendToTarget();
                    keyAgreeState = connectSecureChannel();
                }
            }
            if (keyAgreeState) {
                this.handler.obtainMessage(-2147483647, buildResultJson(36865, 3, "安全通道建立成功,开始交易", null)).sendToTarget();
                // The order number and time are made for every type but appended only to the three
                // requests sent with type 3.
                String orderNo = generateOrderNo();
                Date d = new Date();
                String orderTime = timeStampFormat.format(d);
                // Stored before sendTransaction, because the device handlers and handleStatusWord
                // read this field to choose prompts and result codes.
                this.transType = transType;
                boolean result = false;
                // Load, card binding and terminal unbinding share request type 3 with order data.
                // Balance uses 4, purchase uses 5 and transfer uses 9, and those three pass
                // extParams unchanged.
                switch (transType) {
                    case TransactionTypes.LOAD:
                        result = sendTransaction((byte) 3, extParams + "&orderNumber=" + orderNo + "&orderTime=" + orderTime);
                        break;
                    case TransactionTypes.BALANCE:
                        result = sendTransaction((byte) 4, extParams);
                        break;
                    case TransactionTypes.PURCHASE:
                        return sendTransaction((byte) 5, extParams) ? 0 : 90003;
                    case TransactionTypes.CARD_BINDING:
                        result = sendTransaction((byte) 3, extParams + "&orderNumber=" + orderNo + "&orderTime=" + orderTime);
                        break;
                    case TransactionTypes.TERM_UNBINDING:
                        result = sendTransaction((byte) 3, extParams + "&orderNumber=" + orderNo + "&orderTime=" + orderTime);
                        break;
                    case TransactionTypes.TRANSFER:
                        return sendTransaction((byte) 9, extParams) ? 0 : 9003;
                    // An unlisted type closes the channel and returns 0 without sending a request.
                    default:
                        this.secureChannel.getStatus();
                        closeChannel();
                        return 0;
                }
                if (result) {
                    return 0;
                }
                return 90003;
            }
            this.handler.obtainMessage(-2147483647, buildResultJson(36866, -3, "安全通道建立失败", null)).sendToTarget();
            this.secureChannel.getStatus();
            this.secureChannel.getOffset(0L);
            return 90002;
        } catch (Exception e) {
            this.handler.obtainMessage(-2147483647, buildResultJson(36866, -3, "安全通道建立失败", null)).sendToTarget();
            closeChannel();
            e.printStackTrace();
            return 90000;
        } finally {
            this.secureChannel.getStatus();
            closeChannel();
        }
    }

    /**
     * Reads the last two bytes of a device reply and decides whether the exchange goes on. 90 00
     * and 90 01 return true. 90 02 sends the success report and every other status sends a failure
     * report; both return false. The reply needs at least two bytes, or the arraycopy throws.
     */
    private boolean handleStatusWord(byte[] withSw) {
        boolean isValid;
        byte[] StatusByte = new byte[2];
        System.arraycopy(withSw, withSw.length - 2, StatusByte, 0, 2);
        // -112 is 0x90, 111 is 0x6F and -1 is 0xFF in these signed byte comparisons.
        if (StatusByte[0] == -112) {
            if (StatusByte[1] == 1 || StatusByte[1] == 0) {
                isValid = true;
            } else if (StatusByte[1] == 2) {
                Log.i("JWSMART", "success");
                if (this.transType == TransactionTypes.BALANCE) {
                    this.handler.obtainMessage(-2147483647, buildResultJson(36864, 3, this.resultText, null)).sendToTarget();
                } else {
                    int resultCode = 2;
                    if (this.transType == TransactionTypes.LOAD) {
                        this.resultText = "圈存成功";
                    } else if (this.transType == TransactionTypes.TRANSFER) {
                        this.resultText = "转账成功";
                        resultCode = 6;
                    } else if (this.transType == TransactionTypes.PURCHASE) {
                        this.resultText = "消费成功";
                        resultCode = 1;
                    } else {
                        resultCode = 0;
                    }
                    this.handler.obtainMessage(-2147483647, buildResultJson(36864, resultCode, this.resultText, null)).sendToTarget();
                }
                isValid = false;
            } else {
                Log.i("JWSMART", "fail");
                this.handler.obtainMessage(-2147483647, buildResultJson(36866, -2, ErrorMessages.responseMessage(StatusByte[1]), null)).sendToTarget();
                isValid = false;
            }
        } else if (StatusByte[0] == 111 && StatusByte[1] == -1) {
            Log.i("JWSMART", "fail");
            isValid = false;
            this.handler.obtainMessage(-2147483647, buildResultJson(36866, -6, "终端超时", null)).sendToTarget();
        } else {
            isValid = false;
            this.handler.obtainMessage(-2147483647, buildResultJson(36866, -6, "交易失败，终端未给正确的返回", null)).sendToTarget();
        }
        return isValid;
    }

    /**
     * Measures the first TLV in the array and returns a TriCounter: first is the tag length,
     * second is the length-field size, third is the value length. It returns null when the array
     * is too short to hold the header it announces.
     */
    private TriCounter parseTlvHeader(byte[] merged) {
        if (merged == null || merged.length < 1) {
            return null;
        }
        TriCounter tagLenValue = new TriCounter(this);
        int tagStartIdx = 1;
        tagLenValue.first = 1;
        // A first byte whose low five bits are all set means a two-byte tag; otherwise the tag is
        // one byte.
        if ((merged[0] & 31) == 31) {
            tagLenValue.first = 2;
            tagStartIdx = 2;
        }
        if (merged.length <= tagStartIdx) {
            return null;
        }
        int lenStartIdx = tagStartIdx;
        // With the high bit set, the low nibble gives how many length bytes follow: 81 90 means a
        // value length of 144 in one byte, and 82 01 00 means 256 in two bytes.
        if ((merged[tagStartIdx] & 128) == 128) {
            int lenType = merged[tagStartIdx] & 15;
            if (lenType == 1) {
                if (merged.length <= lenStartIdx + 1) {
                    return null;
                }
                tagLenValue.second = 2;
                tagLenValue.third = merged[lenStartIdx + 1] & 255;
            } else if (lenType == 2) {
                if (merged.length <= lenStartIdx + 2) {
                    return null;
                }
                tagLenValue.second = 3;
                tagLenValue.third = ((merged[lenStartIdx + 1] & 65535) * 256) + (merged[lenStartIdx + 1 + 1] & 255);
            }
        } else {
            // Short form: the byte itself is the length, 0 to 127, so 01 03 AA BB CC gives first
            // 1, second 1 and third 3.
            tagLenValue.second = 1;
            tagLenValue.third = merged[lenStartIdx];
        }
        return tagLenValue;
    }

    /**
     * Reports handshake progress as a percentage string under status 36865 with detailed code 3.
     */
    private void showProgress(String progress) {
        this.handler.obtainMessage(-2147483647, buildResultJson(36865, 3, "正在建立安全通道，进度" + progress, null)).sendToTarget();
    }

    /**
     * Walks the TLV items in a device reply, ahead of its two status bytes, and acts on each tag.
     * The tag value must be 1 to 8; any other tag is skipped. It returns the value of the last tag
     * 01 seen, directly or through a nested reply, or null when there is none or tag 07 reports a
     * failed balance.
     */
    private byte[] handleDeviceData(String resApdu) {
        byte[] cardData = null;
        byte[] withSw = HexUtil.hexToBytes(resApdu);
        // The tags are read first, so that the status word's report carries what they hold (tag 07).
        byte[] subData = new byte[withSw.length - 2];
        System.arraycopy(withSw, 0, subData, 0, subData.length);
        while (subData != null) {
            TriCounter tagLenValue = parseTlvHeader(subData);
            // A missing header, a negative length, or a value running past the end of the data
            // stops the walk. Any tags after that point are ignored, and the status word is still
            // checked.
            if (tagLenValue == null || tagLenValue.third < 0
                    || tagLenValue.first + tagLenValue.second + tagLenValue.third > subData.length) {
                break;
            }
            Log.i("bluedebug", "tag " + subData[0] + ", length " + tagLenValue.third);
            // Tag 01 carries the data for the session. A later tag 01, including one from a nested
            // reply below, replaces it.
            if (subData[0] == 01) {
                cardData = new byte[tagLenValue.third];
                System.arraycopy(subData, tagLenValue.first + tagLenValue.second, cardData, 0, tagLenValue.third);
            } else if (subData[0] == 02) {
                byte[] trackByte = new byte[tagLenValue.third];
                System.arraycopy(subData, tagLenValue.first + tagLenValue.second, trackByte, 0, tagLenValue.third);
                this.trackData = HexUtil.bytesToHexUpper(trackByte);
                // Every F digit is removed, not only padding: bytes 62 12 FF give "6212FF" and
                // then "6212".
                this.trackData = this.trackData.replace("F", "");
                this.trackData = this.trackData.replace("f", "");
                this.handler.obtainMessage(-2147483647, buildResultJson(36865, 4, "", null)).sendToTarget();
                this.worker.waitForSignal();
                this.handler.obtainMessage(-2147483647, buildResultJson(36865, 3, "继续进行联机交易", null)).sendToTarget();
                // pinBlock must be a hex string by the time the worker wakes; a null value here
                // makes hexToBytes fail before any command is sent.
                byte[] pinBlk = HexUtil.hexToBytes(this.pinBlock);
                byte[] cmdPart = new byte[260];
                // blocks longer than 255 bytes are sent in 255-byte pieces first
                while (pinBlk.length > 255) {
                    cmdPart[0] = 126;
                    cmdPart[1] = 48;
                    cmdPart[2] = 1;
                    cmdPart[3] = 1;
                    cmdPart[4] = -1;
                    System.arraycopy(pinBlk, 0, cmdPart, 5, 255);
                    byte[] newBytes = new byte[pinBlk.length - 255];
                    System.arraycopy(pinBlk, 255, newBytes, 0, pinBlk.length - 255);
                    this.apduSender.sendAndGetHex(cmdPart, cmdPart.length);
                    pinBlk = newBytes;
                }
                // The last piece, or the whole block when it is 255 bytes or shorter, uses P2 02
                // and its own length. For a 300-byte block, a 260-byte chunk carries the first 255
                // bytes, then a 50-byte command carries the last 45.
                byte[] cmdMsg = new byte[pinBlk.length + 5];
                cmdMsg[0] = 126;
                cmdMsg[1] = 48;
                cmdMsg[2] = 1;
                cmdMsg[3] = 2;
                cmdMsg[4] = (byte) (pinBlk.length & 255);
                System.arraycopy(pinBlk, 0, cmdMsg, 5, pinBlk.length);
                // The recursive call parses the reply only when its status says to continue, and
                // it runs that reply's own status check, so a nested final status is reported
                // there.
                byte[] result = this.apduSender.sendRaw(cmdMsg, cmdMsg.length);
                if (handleStatusWord(result)) {
                    cardData = handleDeviceData(HexUtil.bytesToHex(result));
                    this.handler.obtainMessage(-2147483647, buildResultJson(36865, 3, "继续进行联机交易", null)).sendToTarget();
                }
            } else if (subData[0] == 03) {
                // Tag 03 is device text in GBK, shown as a progress message.
                byte[] promptText = new byte[tagLenValue.third];
                System.arraycopy(subData, tagLenValue.first + tagLenValue.second, promptText, 0, tagLenValue.third);
                try {
                    this.handler.obtainMessage(-2147483647, buildResultJson(36865, 3, new String(promptText, "GBK"), null)).sendToTarget();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (subData[0] == 04) {
                // Tag 04 asks for an amount, and only for load (detailed code 6) and transfer
                // (code 7); other types ignore it. The value is sent to the UI as hex, the worker
                // waits for setAmount, and the amount command's reply is parsed recursively.
                if (this.transType == TransactionTypes.LOAD) {
                    byte[] holderData = new byte[tagLenValue.third];
                    System.arraycopy(subData, tagLenValue.first + tagLenValue.second, holderData, 0, tagLenValue.third);
                    String holderNumAndTime = HexUtil.bytesToHex(holderData);
                    this.handler.obtainMessage(-2147483647, buildResultJson(36865, 6, holderNumAndTime, null)).sendToTarget();
                    this.worker.waitForSignal();
                    byte[] amountCommand = new byte[11];
                    amountCommand[0] = 126;
                    amountCommand[1] = 48;
                    amountCommand[2] = 2;
                    amountCommand[3] = 0;
                    amountCommand[4] = 6;
                    // Copies exactly six bytes, so amount must be twelve hex digits; setAmount's
                    // zero-padded form gives that for amounts up to twelve digits.
                    System.arraycopy(HexUtil.hexToBytes(this.amount), 0, amountCommand, 5, 6);
                    byte[] amountReply = this.apduSender.sendRaw(amountCommand, amountCommand.length);
                    cardData = handleDeviceData(HexUtil.bytesToHex(amountReply));
                } else if (this.transType == TransactionTypes.TRANSFER) {
                    byte[] holderData = new byte[tagLenValue.third];
                    System.arraycopy(subData, tagLenValue.first + tagLenValue.second, holderData, 0, tagLenValue.third);
                    String holderNumAndTime = HexUtil.bytesToHex(holderData);
                    this.handler.obtainMessage(-2147483647, buildResultJson(36865, 7, holderNumAndTime, null)).sendToTarget();
                    this.worker.waitForSignal();
                    byte[] amountCommand = new byte[11];
                    amountCommand[0] = 126;
                    amountCommand[1] = 48;
                    amountCommand[2] = 2;
                    amountCommand[3] = 0;
                    amountCommand[4] = 6;
                    System.arraycopy(HexUtil.hexToBytes(this.amount), 0, amountCommand, 5, 6);
                    byte[] amountReply = this.apduSender.sendRaw(amountCommand, amountCommand.length);
                    cardData = handleDeviceData(HexUtil.bytesToHex(amountReply));
                }
            } else if (subData[0] == 05) {
                // Tag 05 prompts for a card and then sends 7E 32 00 00 00 through transmit. A
                // reply that says to continue is parsed recursively, like the PIN and confirmation
                // replies.
                this.handler.obtainMessage(-2147483647, buildResultJson(36865, 3, "请在卡套中放入银行卡", null)).sendToTarget();
                byte[] cmdBytes = {126, 50, 0, 0, 0};
                byte[] bytes = this.apduSender.transmit(cmdBytes, cmdBytes.length, 45);
                if (handleStatusWord(bytes)) {
                    this.handler.obtainMessage(-2147483647, buildResultJson(36865, 3, "读卡成功，继续交易", null)).sendToTarget();
                    cardData = handleDeviceData(HexUtil.bytesToHex(bytes));
                }
            } else if (subData[0] == 06) {
                // Tag 06 only repeats the card prompt when its first value byte is 0.
                byte[] flag = new byte[tagLenValue.third];
                System.arraycopy(subData, tagLenValue.first + tagLenValue.second, flag, 0, tagLenValue.third);
                if (flag.length > 0 && flag[0] == 0) {
                    this.handler.obtainMessage(-2147483647, buildResultJson(36865, 3, "请在卡套中放入银行卡", null)).sendToTarget();
                }
            } else if (subData[0] == 7) {
                // Tag 07 matters only for balance enquiries with at least 11 value bytes. A first
                // byte of 1 reports failure and returns null at once, which skips the outer status
                // check.
                byte[] cardData2 = new byte[tagLenValue.third];
                System.arraycopy(subData, tagLenValue.first + tagLenValue.second, cardData2, 0, tagLenValue.third);
                if (cardData2.length >= 11 && cardData2[0] == 1 && this.transType == TransactionTypes.BALANCE) {
                    this.handler.obtainMessage(-2147483647, buildResultJson(36866, -2, "交易失败", null)).sendToTarget();
                    return null;
                }
                // Bytes 1 to 6 hold the amount and byte 10 chooses the prefix. For 00 00 00 00 01
                // 23 45 xx xx xx 01, resultText becomes "D000000012345". A value of 2 at byte 10
                // gives the C prefix, and a 20-byte value also appends bytes 14 to 19. Any other
                // value leaves resultText null.
                if (cardData2.length >= 11 && cardData2[0] == 0 && this.transType == TransactionTypes.BALANCE) {
                    byte[] amountByte = new byte[6];
                    System.arraycopy(cardData2, 1, amountByte, 0, 6);
                    String cardNumTime = null;
                    byte[] cardProperty = new byte[4];
                    System.arraycopy(cardData2, 7, cardProperty, 0, 4);
                    if (cardProperty[3] == 1) {
                        cardNumTime = new StringBuilder(String.valueOf('D')).append(HexUtil.bytesToHexUpper(amountByte)).toString();
                    } else if (cardProperty[3] == 2) {
                        cardNumTime = new StringBuilder(String.valueOf('C')).append(HexUtil.bytesToHexUpper(amountByte)).toString();
                        if (cardData2.length == 20) {
                            byte[] timeByte = new byte[6];
                            System.arraycopy(cardData2, 14, timeByte, 0, 6);
                            cardNumTime = new StringBuilder(String.valueOf(cardNumTime)).append(HexUtil.bytesToHexUpper(timeByte)).toString();
                        }
                    }
                    this.resultText = cardNumTime;
                }
            } else if (subData[0] == 8) {
                // Tag 08 asks for a transfer confirmation. Its value is a nested TLV from which
                // tags 9F02, FF05 and FF06 build the memo, with FF06 decoded as GBK, under
                // detailed code 5.
                byte[] confirmData = new byte[tagLenValue.third];
                System.arraycopy(subData, tagLenValue.first + tagLenValue.second, confirmData, 0, tagLenValue.third);
                HashMap<String, String> tlv = parseTlvMap(HexUtil.bytesToHexUpper(confirmData));
                String amount = tlv.get("9F02");
                String cardNo;
                try {
                    cardNo = "转账确认&转入卡号：" + new String(HexStrings.hexToBytes(tlv.get("FF05"))) + "&持卡人姓名：" + new String(HexStrings.hexToBytes(tlv.get("FF06")), "GBK") + "&转账金额：" + HexStrings.formatAmount(amount, 10);
                } catch (UnsupportedEncodingException e2) {
                    e2.printStackTrace();
                    cardNo = null;
                }
                this.handler.obtainMessage(-2147483647, buildResultJson(36865, 5, cardNo, null)).sendToTarget();
                // No setter goes with this wait; notifyWorker is the call that wakes the worker
                // without supplying data.
                this.worker.waitForSignal();
                this.handler.obtainMessage(-2147483647, buildResultJson(36865, 3, "用户确认成功，继续交易", null)).sendToTarget();
                // The confirmation command's reply is parsed recursively when its status says to
                // continue.
                byte[] cmdBytes2 = {126, 48, 3, 0, 0};
                byte[] bytes2 = this.apduSender.sendRaw(cmdBytes2, cmdBytes2.length);
                if (handleStatusWord(bytes2)) {
                    cardData = handleDeviceData(HexUtil.bytesToHex(bytes2));
                }
            }
            // The handled item is cut off and the walk continues with the bytes after
            // tagLenValue.total(); when nothing remains, subData becomes null and the loop ends.
            if (subData.length != tagLenValue.total()) {
                byte[] remainder = new byte[subData.length - tagLenValue.total()];
                System.arraycopy(subData, tagLenValue.total(), remainder, 0, subData.length - tagLenValue.total());
                subData = remainder;
            } else {
                subData = null;
            }
        }
        // The outer reply's status word is checked after its tags have been handled. Its result is
        // ignored here because the caller checks the returned tag 01 value itself.
        handleStatusWord(withSw);
        return cardData;
    }

    /**
     * Flattens a hex TLV string into a map from tag hex to value hex, reading nested items
     * recursively into the same map. A repeated tag keeps its last value. A truncated item stops
     * parsing, and the items read so far are kept.
     */
    private HashMap<String, String> parseTlvMap(String elv) {
        HashMap<String, String> map_tlv = new HashMap<>();
        byte[] bytes = HexStrings.hexToBytes(elv);
        while (bytes.length > 0) {
            byte[] tag = HexStrings.copyRange(bytes, 0, 1);
            // Bit 0x20 of the first tag byte marks a constructed item, whose value is parsed as
            // further TLVs. A first byte of FF is always stored as a single item, which keeps FF05
            // and FF06 as plain entries in tag 08's data.
            boolean isMulti = HexStrings.isNonZero(HexStrings.parseInt(tag) & 32);
            if (tag[0] == -1) {
                isMulti = false;
            }
            int tagRule = HexStrings.parseInt(tag);
            // The low five bits all set means a two-byte tag, as in 9F02. Both tag bytes become
            // the map key.
            int tlvLen = (tagRule & 31) == 31 ? 2 : 1;
            if (bytes.length < tlvLen + 1) {
                break;
            }
            byte[] tag2 = HexStrings.copyRange(bytes, 0, tlvLen);
            byte[] lengthByte = HexStrings.copyRange(bytes, tlvLen, tlvLen + 1);
            int leng = HexStrings.parseInt(lengthByte);
            int tlvLen2 = tlvLen + 1;
            // A length byte above 128 gives, in its low part, how many length bytes follow. A
            // length byte of exactly 128 is taken as the length itself.
            if (leng > 128) {
                int leng_byteCount = leng - 128;
                if (tlvLen2 + leng_byteCount > bytes.length) {
                    break;
                }
                byte[] lengthBytes = HexStrings.copyRange(bytes, tlvLen2, tlvLen2 + leng_byteCount);
                leng = HexStrings.parseInt(lengthBytes);
                tlvLen2 += leng_byteCount;
            }
            if (leng < 0 || leng > bytes.length - tlvLen2) {
                break;
            }
            byte[] value = HexStrings.copyRange(bytes, tlvLen2, tlvLen2 + leng);
            bytes = HexStrings.copyRange(bytes, tlvLen2 + leng, bytes.length);
            if (isMulti) {
                map_tlv.putAll(parseTlvMap(HexStrings.toHex(value)));
            } else {
                map_tlv.put(HexStrings.toHexRange(tag2, 0, tag2.length), HexStrings.toHexRange(value, 0, value.length));
            }
        }
        return map_tlv;
    }

    /**
     * Concatenates the yyMMdd date and the current epoch milliseconds, so a 13-digit millisecond
     * count gives a 19-character order number.
     */
    private String generateOrderNo() {
        long timeStamp = System.currentTimeMillis();
        Date btData = new Date();
        String btTime = shortDateFormat.format(btData);
        return new StringBuilder(String.valueOf(btTime)).append(String.valueOf(timeStamp)).toString();
    }

    /**
     * Asks the device for its hello, sends it to the server as a Frame, and files the server's
     * records. It returns true only when both a server hello and a server certificate arrived.
     */
    private boolean createSecureChannel() {
        boolean secureChannel = false;
        // Builds the five-byte command 7E 25 00 00 21; bytes 2 and 3 stay 0.
        byte[] cmdMsg = new byte[5];
        cmdMsg[0] = 126;
        cmdMsg[1] = 37;
        cmdMsg[4] = 33;
        int timeoutCnt = 0;
        String resultString;
        // A null reply or a reply starting with "20" is retried. timeoutCnt passes 5 only after
        // the seventh failed send, so the device is asked at most seven times.
        while (true) {
            resultString = this.apduSender.sendAndGetHex(cmdMsg, 5);
            if (resultString != null && !resultString.startsWith("20")) {
                AppLogger.debug("VPNChannelHelper", "create sec channel return:" + resultString + "\n");
                AppLogger.debug("VPNChannelHelper", "create sec channel return length:" + (resultString.length() / 2) + "\n");
                break;
            }
            if (timeoutCnt > 5) {
                AppLogger.debug("VPNChannelHelper", "create sec channel nil return!!!\n");
                break;
            }
            timeoutCnt++;
            AppLogger.debug("VPNChannelHelper", "create sec channel retry " + timeoutCnt + "\n");
        }
        if (resultString != null) {
            int resLen = resultString.length();
            // Only a reply ending in 9000 goes on. The data before it becomes clientHello; byte 0
            // is the Frame type and the rest, from the third hex digit on, is the Frame data.
            if (resLen >= 4 && "9000".equals(resultString.substring(resLen - 4))) {
                resultString = resultString.substring(0, resLen - 4);
                this.clientHello = HexUtil.hexToBytes(resultString);
                AppLogger.debug("VPNChannelHelper", "client hello data:" + this.clientHello);
                if (resultString.length() > 2) {
                    byte[] rmRandomNumBytes = HexUtil.hexToBytes(resultString.substring(2));
                    AppLogger.debug("VPNChannelHelper", "Device return random number:" + HexUtil.bytesToHex(rmRandomNumBytes) + "\n");
                    try {
                        Frame cameFrame = new Frame();
                        cameFrame.setType(this.clientHello[0]);
                        cameFrame.setData(rmRandomNumBytes);
                        Response resp2 = this.secureChannel.transmit(cameFrame);
                        AppLogger.debug("VPNChannelHelper", "VPN send Hello result code:" + resp2.getCode() + "\n");
                        AppLogger.debug("VPNChannelHelper", "VPN send Hello error message:" + resp2.getLabel() + "\n");
                        Record record = resp2.getRecord();
                        if (record != null) {
                            handleVpnResponse(record);
                            do {
                                Record nextRecord = record.getNext();
                                handleVpnResponse(nextRecord);
                                record = nextRecord;
                            } while (record.getNext() != null && record.getLength() > 0);
                        } else {
                            AppLogger.debug("VPNChannelHelper", "VPN send Hello nil return!!!\n");
                        }
                        // A reply that lacks either record leaves the method returning false, so
                        // connectSecureChannel stops before the certificate stage.
                        if (this.serverHello != null && this.serverCert != null) {
                            secureChannel = true;
                        }
                    } catch (Exception vpnError) {
                        AppLogger.error("VPNChannelHelper", "VPN send client Hello ERROR:" + vpnError.getLocalizedMessage() + "\n");
                    }
                }
            }
        }
        return secureChannel;
    }

    /**
     * Collects the three client parts verifyVpnCertificate sends, using three device exchanges.
     * The body comes from 7E 29, the header is a certificate read in pieces through 7E 23 and 7E
     * 24, and the trailer is the device's answer to 7E 28 over the two hellos. Any failed send,
     * missing 9000 or unexpected first byte returns null.
     */
    private CardDataHolder exportClientCertificate() {
        CardDataHolder holder = new CardDataHolder();
        // Byte.MIN_VALUE puts 0x80 in byte 4 of 7E 29 00 00 80.
        byte[] cmdMsg = new byte[5];
        cmdMsg[0] = 126;
        cmdMsg[1] = 41;
        cmdMsg[4] = Byte.MIN_VALUE;
        String resultString;
        try {
            resultString = this.apduSender.sendAndGetHex(cmdMsg, 5);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (resultString != null && resultString.length() >= 4) {
            AppLogger.debug("VPNChannelHelper", "Export Master Key result:" + resultString);
            int resLen = resultString.length();
            String resultSW = resultString.substring(resLen - 4);
            if (!"9000".equals(resultSW)) {
                return null;
            }
            holder.setBody(HexUtil.hexToBytes(resultString.substring(0, resLen - 4)));
            byte[] cmdMsg3 = new byte[5];
            cmdMsg3[0] = 126;
            cmdMsg3[1] = 35;
            byte[] getDataByte;
            try {
                resultString = this.apduSender.sendAndGetHex(cmdMsg3, 5);
                if (resultString == null) {
                    return null;
                }
                getDataByte = HexUtil.hexToBytes(resultString);
            } catch (Exception e2) {
                e2.printStackTrace();
                return null;
            }
            AppLogger.debug("VPNChannelHelper", "Read client cert result:" + HexUtil.bytesToHex(getDataByte));
            StringBuffer certHexbuff = new StringBuffer();
            // The 7E 23 reply must start with 97 (0x61). The byte after it is the number of
            // certificate bytes that the first 7E 24 read asks for.
            if (97 != getDataByte[0]) {
                return null;
            }
            AppLogger.debug("VPNChannelHelper", "Recv client cert length:" + HexUtil.byteToHex(getDataByte[1]));
            byte certDataLength = getDataByte[1];
            byte[] cmdMsg2 = new byte[5];
            cmdMsg2[0] = 126;
            cmdMsg2[1] = 36;
            cmdMsg2[4] = certDataLength;
            try {
                resultString = this.apduSender.sendAndGetHex(cmdMsg2, 5);
                if (resultString == null) {
                    return null;
                }
            } catch (Exception e3) {
                e3.printStackTrace();
                return null;
            }
            // Each 7E 24 reply holds certificate bytes followed by a status word. The data before
            // the last four hex digits is appended to certHexbuff, and the status word decides
            // whether to read again.
            int offset = resultString.length();
            certHexbuff.append(resultString.substring(0, offset - 4));
            String statusWord = resultString.substring(offset - 4);
            boolean certComplete;
            // "61xx" means xx more bytes of the certificate are waiting to be read
            while (true) {
                if (!statusWord.startsWith("61")) {
                    certComplete = "9000".equals(statusWord);
                    break;
                }
                byte certDataLength2 = HexUtil.hexToBytes(statusWord.substring(2))[0];
                byte[] cmdMsg5 = new byte[5];
                cmdMsg5[0] = 126;
                cmdMsg5[1] = 36;
                cmdMsg5[4] = certDataLength2;
                try {
                    resultString = this.apduSender.sendAndGetHex(cmdMsg5, 5);
                    if (resultString == null) {
                        return null;
                    }
                } catch (Exception e4) {
                    e4.printStackTrace();
                    return null;
                }
                int offset2 = resultString.length();
                certHexbuff.append(resultString.substring(0, offset2 - 4));
                statusWord = resultString.substring(offset2 - 4);
                if ("9000".equals(statusWord)) {
                    certComplete = true;
                    break;
                }
            }
            AppLogger.debug("VPNChannelHelper", "Read client cert content(completed):" + certHexbuff.toString());
            if (!certComplete) {
                return null;
            }
            holder.setHeader(HexUtil.hexToBytes(certHexbuff.toString()));
            // The signing command is 7E 28 00 00 42 with 66 data bytes, the first 33 of
            // clientHello and of serverHello, plus a trailing 0: 5 + 33 + 33 + 1 = 72 bytes. Both
            // hellos need at least 33 bytes, or the copy loops throw
            // ArrayIndexOutOfBoundsException, which nothing in this method catches.
            byte[] cmdMsg4 = new byte[72];
            cmdMsg4[0] = 126;
            cmdMsg4[1] = 40;
            cmdMsg4[2] = 0;
            cmdMsg4[3] = 0;
            cmdMsg4[4] = 66;
            int cursor = 5;
            int clientHcount = 0;
            while (clientHcount < 33) {
                cmdMsg4[cursor] = this.clientHello[clientHcount];
                clientHcount++;
                cursor++;
            }
            int serverHcount = 0;
            while (serverHcount < 33) {
                cmdMsg4[cursor] = this.serverHello[serverHcount];
                serverHcount++;
                cursor++;
            }
            int positionCache = cursor + 1;
            cmdMsg4[cursor] = 0;
            AppLogger.debug("VPNChannelHelper", "Client sign cmd bytes:" + HexUtil.bytesToHex(cmdMsg4));
            try {
                resultString = this.apduSender.sendAndGetHex(cmdMsg4, positionCache);
            } catch (Exception e5) {
                e5.printStackTrace();
                return null;
            }
            AppLogger.debug("VPNChannelHelper", "Client sign result:" + resultString);
            if (resultString != null && resultString.length() >= 4) {
                int resLen3 = resultString.length();
                String resultSW3 = resultString.substring(resLen3 - 4);
                if (!"9000".equals(resultSW3)) {
                    return null;
                }
                // The signature bytes become the trailer only with a 9000 status, and only then is
                // the holder returned complete.
                holder.setTrailer(HexUtil.hexToBytes(resultString.substring(0, resLen3 - 4)));
                return holder;
            }
            return null;
        }
        return null;
    }

    /**
     * Sends the client parts to the server as three records and waits for the server HMAC. It
     * returns true only when the exchange code is 0 and a record with flag -122 set serverHmac.
     */
    private boolean verifyVpnCertificate() {
        CardDataHolder eccData = exportClientCertificate();
        if (null == eccData) {
            return false;
        }
        // Flags pair with holder parts: -123 carries the 7E 29 body, -125 the certificate read
        // through 7E 24, and -124 the signature.
        Record client_ser_num = new Record();
        byte[] ser_num = eccData.getBody();
        client_ser_num.setFlag((byte) -123);
        client_ser_num.setLength(ser_num.length);
        client_ser_num.setPayload(ser_num);
        Record client_eccsig = new Record();
        byte[] client_eccsig_bytes = eccData.getHeader();
        client_eccsig.setFlag((byte) -125);
        client_eccsig.setLength(client_eccsig_bytes.length);
        client_eccsig.setPayload(client_eccsig_bytes);
        Record client_esc_sig = new Record();
        byte[] ecc_sig = eccData.getTrailer();
        client_esc_sig.setFlag((byte) -124);
        client_esc_sig.setLength(ecc_sig.length);
        client_esc_sig.setPayload(ecc_sig);
        Response resp = this.secureChannel.exchange(client_ser_num, client_eccsig, client_esc_sig);
        int resCode = resp.getCode();
        AppLogger.debug("VPNChannelHelper", "VPN cert verification - return code:" + resCode);
        AppLogger.debug("VPNChannelHelper", "VPN cert verification - return error msg:" + this.secureChannel.getDescription(resCode));
        AppLogger.debug("VPNChannelHelper", "VPN cert verification - log message:" + resp.getLabel());
        if (resCode != 0) {
            return false;
        }
        Record record = resp.getRecord();
        if (record != null) {
            handleVpnResponse(record);
            while (true) {
                record = record.getNext();
                if (record != null) {
                    handleVpnResponse(record);
                    // The walk stops after a record with no successor or with length 0, and then
                    // the result depends only on whether an HMAC record came back.
                    if (record.getNext() != null && record.getLength() > 0) {
                        continue;
                    }
                }
                return this.serverHmac != null;
            }
        }
        AppLogger.debug("VPNChannelHelper", "VPN client cert verification nil return!!!\n");
        return false;
    }

    /**
     * Ends the handshake in three device steps. The device checks the server HMAC, produces the
     * client finished data for the server, and then receives a closing command. It returns true
     * only when every step gets a reply and the server accepts the finished record.
     */
    private boolean finishHandshake() {
        boolean stageResult;
        // 7E 2A 00 01 14, then the first 20 bytes of serverHmac, then a 0 byte: 26 bytes in all,
        // so serverHmac must hold at least 20 bytes.
        byte[] cmdMsg = new byte[26];
        cmdMsg[0] = 126;
        cmdMsg[1] = 42;
        cmdMsg[2] = 0;
        cmdMsg[3] = 1;
        cmdMsg[4] = 20;
        int offset = 5;
        int i = 0;
        while (i < 20) {
            cmdMsg[offset] = this.serverHmac[i];
            i++;
            offset++;
        }
        int i2 = offset + 1;
        cmdMsg[offset] = 0;
        String finish_res = null;
        try {
            finish_res = this.apduSender.sendAndGetHex(cmdMsg, i2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (finish_res != null) {
            AppLogger.debug("VPNChannelHelper", "Server Finished Cmd result:" + finish_res);
            // The HMAC check must answer with the bare 9000.
            if ("9000".equals(finish_res)) {
                // P2 00 with length 20 asks the device for the client finished data; the last four
                // hex digits of the reply are dropped as its status word.
                byte[] client_finish_cmd = {126, 42, 0, 0, 20};
                String client_finish_result = null;
                try {
                    client_finish_result = this.apduSender.sendAndGetHex(client_finish_cmd, client_finish_cmd.length);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                if (client_finish_result != null) {
                    AppLogger.debug("VPNChannelHelper", "Client Finished Cmd result:" + client_finish_result);
                    Record client_finished = new Record();
                    byte[] client_finish_bytes = HexUtil.hexToBytes(client_finish_result.substring(0, client_finish_result.length() - 4));
                    client_finished.setFlag((byte) -121);
                    client_finished.setLength(client_finish_bytes.length);
                    client_finished.setPayload(client_finish_bytes);
                    AppLogger.debug("VPNChannelHelper", "client finished:\n" + HexUtil.bytesToHex(client_finish_bytes));
                    // getLengthOf returning 0 is the only result taken as the server accepting the
                    // finished record.
                    if (this.secureChannel.getLengthOf(client_finished) == 0) {
                        stageResult = true;
                    } else {
                        stageResult = false;
                    }
                    if (stageResult) {
                        // For the closing 7E 2A 00 02 00 command, any non-null reply counts as
                        // completion.
                        byte[] handshake_finish_cmd = {126, 42, 0, 2, 0};
                        String handshake_result = null;
                        try {
                            handshake_result = this.apduSender.sendAndGetHex(handshake_finish_cmd, handshake_finish_cmd.length);
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                        if (handshake_result != null) {
                            AppLogger.debug("VPNChannelHelper", "VPN Hand Shake Finished Cmd result:" + handshake_result);
                            return true;
                        }
                        return false;
                    }
                    return false;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * Called at the start of every handshake attempt, so a retry cannot pass on a hello,
     * certificate, HMAC or application data from a failed attempt. It also sets channelMode back
     * to 0.
     */
    public void resetState() {
        this.clientHello = null;
        this.serverHello = null;
        this.serverCert = null;
        this.serverHmac = null;
        this.appData = null;
        this.channelMode = 0;
    }

    /**
     * Stores the mode, creates the keyboard that matches it, and starts a new WorkerThread with
     * the transaction parameters. The call returns at once, and results arrive later as handler
     * messages.
     */
    public void startTransaction(int transType, String extParams, int channelMode) {
        this.channelMode = channelMode;
        if (this.channelMode == 3) {
            this.deviceLink = new SecurityKeyboard(this.windowManager, this.activity, 3);
        } else {
            this.deviceLink = new SecurityKeyboard(this.windowManager, this.activity, 1);
        }
        this.worker = new WorkerThread(this, transType, extParams, channelMode);
        this.worker.start();
    }

    /**
     * The value is stored before the worker is woken, so the tag 02 branch reads the new PIN block
     * once waitForSignal returns. With no worker yet, the value is only stored.
     */
    public void setPinBlock(String pinBlock) {
        this.pinBlock = pinBlock;
        if (this.worker != null) {
            this.worker.wakeUp();
        }
    }

    /**
     * Calls getOffset(0) and then getStatus on the current channel; secureChannel must not be
     * null.
     */
    public void closeChannel() {
        this.secureChannel.getOffset(0L);
        this.secureChannel.getStatus();
    }

    /**
     * Parses the text as a decimal long and pads it to twelve digits, so "2500" becomes
     * "000000002500" before the worker wakes. Text that is not a decimal number throws
     * NumberFormatException before any wake-up.
     */
    public void setAmount(String amount) {
        this.amount = String.format("%012d", Long.valueOf(amount, 10));
        if (this.worker != null) {
            this.worker.wakeUp();
        }
    }

    /**
     * Runs the four handshake stages in order. Each needs the buffers its predecessor filled: the
     * hellos and server certificate, then the server HMAC. The first failing stage makes it return
     * false, and progress is reported at 10, 30, 50 and 70 percent.
     */
    public boolean connectSecureChannel() {
        boolean currentState = false;
        new Date(System.currentTimeMillis());
        showProgress("10%");
        resetState();
        boolean serverHelloValid = createSecureChannel();
        if (serverHelloValid) {
            showProgress("30%");
            // Passes serverHello as the first argument; only the certificate bytes decide what is
            // sent to the device.
            boolean serverCertValid = sendDeviceCertificate(this.serverHello, this.serverCert);
            showProgress("50%");
            if (serverCertValid) {
                boolean vfContructValid = verifyVpnCertificate();
                if (vfContructValid) {
                    showProgress("70%");
                    boolean handuShaked = finishHandshake();
                    if (handuShaked) {
                        currentState = true;
                    }
                }
            } else {
                AppLogger.debug("VPNChannelHelper", "Server cert verification (by device) failed!");
            }
        }
        return currentState;
    }

    /**
     * Wakes a waiting worker without supplying a value, as the tag 08 confirmation wait requires.
     */
    public void notifyWorker() {
        if (this.worker != null) {
            this.worker.wakeUp();
        }
    }

    /**
     * Sends the device the same 7E 31 command runTransaction starts with, then interrupts the
     * worker so that a blocking wait or sleep ends.
     */
    public void cancelTransaction() {
        byte[] cmdBytes = {126, 49, 0, 0, 0};
        this.apduSender.sendAndGetHex(cmdBytes, cmdBytes.length);
        if (this.worker != null) {
            this.worker.interrupt();
        }
    }

    /**
     * Hides the soft keyboard of the focused view and builds the secure keyboard view from
     * trackData, so it should follow a tag 02 reply. Adding the view is handed to the UI thread
     * through a ViewAdder.
     */
    public void showInputView() {
        if (this.activity.getCurrentFocus() != null) {
            this.inputMethodManager.hideSoftInputFromWindow(this.activity.getCurrentFocus().getWindowToken(), 0);
        }
        this.inputView = this.deviceLink.createKeyboardView(this.trackData);
        this.activity.runOnUiThread(new ViewAdder(this));
    }
}
