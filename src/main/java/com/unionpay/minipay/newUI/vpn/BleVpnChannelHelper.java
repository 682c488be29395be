/*
 * Runs one card transaction over a secure channel between the VPN and the BLE terminal.
 * connectAndSend opens the VPN connection. establishSecChannel then runs the handshake: the
 * device's hello goes to the VPN, the server certificate and signature go to the device in 7E 26
 * and 7E 27 chunks, the client certificate and signature go back, and the finished messages are
 * swapped. sendTxn then relays the transaction. handleVpnReturn stores the VPN's records in the
 * handshake fields, and progress and results reach the handler as messages. setHandler and
 * bindTerminal must both be called before connectAndSend.
 */
package com.unionpay.minipay.newUI.vpn;

import android.content.Context;
import android.os.Handler;

import com.d.a.secchannel.CardChannel;
import com.d.a.secchannel.CryptoFactory;
import com.telmelio.crypto.model.Frame;
import com.telmelio.crypto.model.Record;
import com.telmelio.crypto.model.Response;
import com.unionpay.minipay.newUI.AppConfig;
import com.unionpay.minipay.newUI.AppLogger;
import com.unionpay.minipay.newUI.Transaction.model.TransactionTypes;
import com.unionpay.minipay.newUI.TerminalManage.bt.BluetoothLeManager;
import com.unionpay.minipay.newUI.util.HexUtil;

import lib.txn.protocol.message.core.MessageStep;
import lib.txn.protocol.message.core.TxnMessage;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BleVpnChannelHelper {

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

    private static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");// 转换日期格式(到秒)

    /**
     * The yyMMdd prefix of generateOrderNumber. It is static and shared by every instance.
     */
    private static SimpleDateFormat shortDateFormat = new SimpleDateFormat("yyMMdd");

    /**
     * Passed to CryptoFactory.create, and replaced by bindTerminal.
     */
    private Context context = null;

    private Handler handler = null; // 接收通道及交易状态消息

    /**
     * Null until bindTerminal is called. Every device APDU goes through its transceive.
     */
    private BluetoothLeManager terminalCallback = null;

    /**
     * Null until connectAndSend creates it. All VPN calls, including disconnectVpn, go through it.
     */
    private CardChannel vpnDevice = null;

    private final String logTag = "VPNChannelHelper";

    private final boolean loggable = true;

    /**
     * Grows across every call of this instance and is never cleared in this class.
     */
    private StringBuffer log = new StringBuffer();// 日志

    /**
     * The last device status that sendTxn recorded through setChannelState.
     */
    private int channelState = 0;

    /**
     * Set to 1 in sendTxn when a device status starts with 67.
     */
    private int pendingFlag = 0;

    /**
     * The 7E 25 reply without its status word. Its first byte is the hello frame type, and the
     * sign command copies its first 33 bytes.
     */
    private byte[] clientHello = null;

    /**
     * The payload of the latest 0x81 record. The client sign command copies its first 33 bytes.
     */
    private byte[] serverHello = null;

    /**
     * The payload of the latest 0x82 record. verifyServerCert splits it into sections and also
     * builds the signature from it.
     */
    private byte[] serverCert = null;

    /**
     * The payload of the latest 0x86 record. handshakeFinished sends its first 20 bytes.
     */
    private byte[] serverHmac = null;

    /**
     * The latest payload with any other flag. sendTxn clears it before reading each response.
     */
    private byte[] appData = null;

    /**
     * Constructor
     *
     * @param context  used to create the VPN channel
     * @param terminal Bluetooth service (not stored, see bindTerminal)
     */
    public BleVpnChannelHelper(Context context, BluetoothLeManager terminal) {
        // The terminal is not kept here. bindTerminal must supply it before any APDU is sent.
        this.context = context;
    }

    // 将交易指令封装为7F2B命令转发给终端设备
    private String forwardTxnCommand(byte[] command) {
        // bytes转换，加上命令头
        byte[] commandBytes = new byte[5 + command.length + 1];
        // Builds the APDU 7F 2B 00 00 Lc data 00. For a 3-byte command d1 d2 d3 this gives 7F 2B
        // 00 00 03 d1 d2 d3 00, nine bytes, and index finishes equal to the array length. Lc is a
        // single byte, so the command must be at most 255 bytes, since the cast keeps only the low
        // 8 bits.
        int index = 0;
        commandBytes[index++] = (byte) 0x7F;// CLA
        commandBytes[index++] = (byte) 0x2B;// INS
        commandBytes[index++] = (byte) 0x00;// P1
        commandBytes[index++] = (byte) 0x00;// P2
        commandBytes[index++] = (byte) command.length;// LC
        for (int i = 0; i < command.length; i++) {
            commandBytes[index++] = command[i];// Data
        }
        commandBytes[index++] = 0;// LE

        AppLogger.info(
                logTag,
                "VPN txn cmd forward :"
                        + HexUtil.bytesToHexRange(commandBytes, 0, index));
        log.append("VPN txn cmd forward :"
                + HexUtil.bytesToHexRange(commandBytes, 0, index) + "\n");
        String strRet = null;
        try {
            // Any exception gives null, which sendTxn treats as a failed transaction.
            strRet = sendApdu(commandBytes, index);
        } catch (Exception e) {
            AppLogger.error(logTag,
                    "Exception while forward txn data to device!");
            return null;
        }

        AppLogger.info(logTag, "APP txn cmd forward response:" + strRet);
        log.append("APP txn cmd forward response:" + strRet + "\n");

        return strRet;
    }

    /**
     * Set the handler that receives channel and transaction status messages
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    // 经蓝牙终端发送APDU，返回结果的十六进制字符串
    private String sendApdu(byte[] apdu, int len) {
        // Only the first len bytes are sent, so a caller can pass a larger buffer together with
        // the length it actually filled.
        byte[] buf = new byte[len];

        System.arraycopy(apdu, 0, buf, 0, len);

        // transceive blocks until the terminal replies. The reply becomes a hex string, so callers
        // compare status words as four-character strings such as "9000".
        return HexUtil.bytesToHex(terminalCallback.transceive(buf));
    }

    // 在VPN的回复中保存所需数据
    private void handleVpnReturn(Record record) {

        // Read once for the log lines. The checks below read the flag from the record again.
        byte flag = record.getFlag();

        AppLogger.info(logTag,
                "VPN return data type:" + HexUtil.byteToHex(record.getFlag()));
        AppLogger.info(logTag, "VPN return data len:" + record.getLength());
        AppLogger.info(logTag,
                "VPN return data in byte:"
                        + HexUtil.bytesToHex(record.getPayload()));

        log.append("VPN return data type:" + HexUtil.byteToHex(flag) + "\n");
        log.append("VPN return data len:" + record.getLength() + "\n");
        log.append("VPN return data in byte:"
                + HexUtil.bytesToHex(record.getPayload()) + "\n");

        // Each flag keeps only its latest payload. Any flag other than 0x81, 0x82 or 0x86 is
        // treated as application data and replaces appData, and sendTxn then handles it as a
        // minipay message.
        if ((byte) 0x81 == record.getFlag()) {
            serverHello = record.getPayload();
            AppLogger.info(logTag,
                    "VPN recv server Hello data:"
                            + HexUtil.bytesToHex(serverHello) + "\n");

        } else if ((byte) 0x82 == record.getFlag()) {
            serverCert = record.getPayload();
            AppLogger.info(logTag,
                    "VPN recv server Cert data:"
                            + HexUtil.bytesToHex(serverCert));

        } else if ((byte) 0x86 == record.getFlag()) {
            serverHmac = record.getPayload();
            AppLogger.info(logTag,
                    "VPN recv server HMAC data:"
                            + HexUtil.bytesToHex(serverHmac));
        } else {
            appData = record.getPayload();
            String tmp = HexUtil.bytesToHex(appData);
            AppLogger.info(logTag,
                    "VPN recv server appdataa:"
                            + tmp);
            log.append("VPN recv server appdataa:"
                    + tmp + "\n");

        }
    }

    /**
     * Sends one transaction as a CMD frame on VPN block 1 and then relays messages. The
     * application record of each VPN response goes into TxnMessage, whose device commands go to
     * the terminal and whose server data goes back to the VPN on block 2. Returns true only when
     * TxnMessage ends in state 2. It returns false on state 3, on any non-zero VPN code, on a
     * response without application data, on a device reply that is null or lacks 9000, and on a
     * device status 90xx with xx of B0 or above. Success, failure and tips reach the handler with
     * what set to txnType and arg1 set to 4, 5 or 3.
     */
    private boolean sendTxn(byte txnType, String content) {
        boolean succeed = true;
        AppLogger.info(logTag, "TXN content string :" + content);

        // getBytes() with no argument encodes with the platform default charset.
        byte[] contentBytes = content.getBytes();
        AppLogger.info(logTag,
                "TXN data send to VPN "
                        + HexUtil.bytesToHex(contentBytes));
        this.log.append("TXN data send to VPN "
                + HexUtil.bytesToHex(contentBytes) + "...\n");

        // 转换为字节数组：两字节长度 + "CMD" + 交易类型 + 0x00 + 内容
        byte[] commandBytes = new byte[2 + 5 + contentBytes.length];

        int index = 0;
        // Big-endian length that excludes the two length bytes. Content of 10 bytes gives an array
        // of 17 and a length of 15, so the bytes are 0x00 0x0F.
        commandBytes[index++] = (byte) ((commandBytes.length - 2) / 256);
        commandBytes[index++] = (byte) ((commandBytes.length - 2) % 256);
        // 'CMD', the type byte and a zero byte make five header bytes after the length. Type 5
        // with the content "a=1" gives 00 08 43 4D 44 05 00 61 3D 31.
        commandBytes[index++] = (byte) 'C';
        commandBytes[index++] = (byte) 'M';
        commandBytes[index++] = (byte) 'D';
        commandBytes[index++] = (byte) txnType;
        commandBytes[index++] = 0;

        for (int i = 0; i < contentBytes.length; i++) {
            commandBytes[index++] = contentBytes[i];// Data
        }

        Response response = null;
        // The block id of the first write. Everything later sent back to the VPN goes on block 2.
        long annChn = 1;
        boolean isFirst = true;

        // Only used in the log lines.
        int exchangeCnt = 1;
        // Each pass handles one VPN response. The loop ends with a failure break or with a return
        // from inside the inner loop.
        while (true) {
            // Only the first pass writes the CMD frame on block 1. Later passes reuse the response
            // set by the block 2 write in the inner loop.
            if (isFirst) {
                this.log.append("Transaction started...\n");
                this.log.append("Transaction request data:"
                        + HexUtil.bytesToHex(commandBytes) + "\n");
                AppLogger.info("Transaction request txnData:",
                        HexUtil.bytesToHex(commandBytes));
                response = vpnDevice.writeBlock(annChn, commandBytes,
                        commandBytes.length);
                isFirst = false;
            }

            AppLogger.info(logTag, "VPN txn - return code:" + response.getCode());
            AppLogger.info(logTag,
                    "VPN txn - return error msg:"
                            + vpnDevice.getDescription(response.getCode()));
            AppLogger.info(logTag,
                    "VPN txn - log message:" + response.getLabel());

            log.append("VPN txn - return code:" + response.getCode() + "\n");
            log.append("VPN txn - return error msg:"
                    + vpnDevice.getDescription(response.getCode()) + "\n");
            log.append("VPN txn - log message:" + response.getLabel() + "\n");

            // Any non-zero code from the VPN, whether from the first write or from a later block,
            // ends the transaction as a failure.
            if (response.getCode() != 0) {
                succeed = false;
                break;
            }

            // handle Record
            Record record = response.getRecord();
            // Cleared so that a response with no record, or with only 0x81, 0x82 or 0x86 records,
            // leaves appData null and ends the transaction as a failure below.
            appData = null;
            if (record != null) {
                handleVpnReturn(record);
            } else {
                AppLogger.info(logTag, "VPN txn nil return!!!\n");
            }

            // 处理minipay协议
            if (appData != null) {
                TxnMessage clientMessage = new TxnMessage();
                // A new TxnMessage is built for each VPN response, so its state comes only from
                // that response's appData.
                clientMessage.setData(appData);
                MessageStep serverMessage = new MessageStep();

                // Null for the first process() call, since the device has not answered yet.
                byte[] parsedResponseData = null;
                byte[] apduResponseBytes = new byte[2];
                // The status is seeded as {0x90, 0x00} so the first process() call sees a success
                // status with no device data yet. Each later call gets the device's data and
                // status from the previous forward.
                apduResponseBytes[0] = (byte) 0x90;// 初始化，能进入循环

                // Each pass hands the device's last answer to process(). It then either sends
                // server data to the VPN and returns to the outer loop, or forwards the next
                // device command.
                while (true) {
                    // deviceRespStr解析后的结果
                    serverMessage = clientMessage.process(
                            parsedResponseData, apduResponseBytes);

                    // 消息处理完毕，不需要和设备交互
                    if (serverMessage.needsServer()) {
                        String suc_info = "";
                        // State 2 is success and state 3 is failure. Both decode the result info
                        // as UTF-8 text for the message. Any other state falls through and sends
                        // getServerData to the VPN.
                        if (clientMessage.getState() == 2) {
                            AppLogger.info("MinipayMessage",
                                    "MinipayMessage.END_SUCCEED");
                            try {
                                suc_info = new String(
                                        clientMessage.getResultInfo(), "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            AppLogger.info("suc_info", suc_info);
                            // what is txnType widened from a byte to an int, and arg1 4 marks
                            // success.
                            handler.obtainMessage(txnType,
                                    4, 0, suc_info)
                                    .sendToTarget();
                            return true;
                        } else if (clientMessage.getState() == 3) {
                            AppLogger.info("MinipayMessage",
                                    "MinipayMessage.END_FAIL");
                            try {
                                suc_info = new String(
                                        clientMessage.getResultInfo(), "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            AppLogger.info("fail_info", suc_info);
                            // arg1 5 marks failure, with the result info text attached.
                            handler.obtainMessage(txnType,
                                    5, 0, suc_info)
                                    .sendToTarget();
                            return false;
                        }
                        // 将下一段数据发给VPN，回到外层循环处理其回复
                        byte[] requestBytes = clientMessage.getServerData();
                        AppLogger.info("dataExchange", HexUtil.bytesToHex(requestBytes));
                        // break leaves only the inner loop. The outer loop then reads this
                        // response's record and builds a new TxnMessage from it.
                        response = vpnDevice.writeBlock(2L, requestBytes,
                                requestBytes.length);
                        break;
                    }
                    // A non-empty tip is posted with arg1 3, and the transaction goes on.
                    byte[] sndTipByte = serverMessage.getTip();
                    if (sndTipByte != null && sndTipByte.length > 0) {
                        String tipText = "";
                        try {
                            tipText = new String(sndTipByte, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        AppLogger.info("tip", tipText);
                        handler.obtainMessage(txnType,
                                3, 0, tipText)
                                .sendToTarget();
                    }
                    // The next command for the terminal. forwardTxnCommand wraps it in a 7F 2B
                    // APDU.
                    byte[] apduBytes = serverMessage.getDeviceCommand();

                    // 与终端交互指令
                    String deviceRespStr = forwardTxnCommand(apduBytes);

                    // Without the trailing 9000 the device reply is not parsed and the transaction
                    // stops.
                    if (deviceRespStr == null
                            || !deviceRespStr.endsWith("9000")) {
                        return false;
                    }

                    AppLogger.debug(logTag, "Transaction current exchange cnt "
                            + exchangeCnt);
                    exchangeCnt++;
                    this.log.append("Transaction current exchange cnt "
                            + exchangeCnt++ + "...\n");
                    int dataLen = deviceRespStr.length();
                    // Every accepted reply ends in the transport status 9000 (checked above), and
                    // the four hex characters before it are the device's own status word. For
                    // "AABB90029000" (length 12), the data is "AABB" and the status is "9002". A
                    // reply must therefore carry at least four bytes.
                    String deviceResponseDataStr = deviceRespStr
                            .substring(0, dataLen - 8);
                    String deviceResponseStatusStr = deviceRespStr
                            .substring(dataLen - 8, dataLen - 4);
                    // The device status bytes become the second argument of the next process()
                    // call.
                    apduResponseBytes = HexUtil.hexToBytes(deviceResponseStatusStr);
                    AppLogger.debug(logTag, "终端返回的状态码="
                            + deviceResponseStatusStr);
                    // The FF and 67 checks are skipped for 9002 and 9003. An FF status stores the
                    // whole status word as the channel state. A 67 status only raises pendingFlag
                    // and the loop continues.
                    if (!("9002".equals(deviceResponseStatusStr) || "9003"
                            .equals(deviceResponseStatusStr))) {
                        if (apduResponseBytes[0] == (byte) 0xFF) {
                            AppLogger.debug("error self 2", (apduResponseBytes[1] & 0xFF) + "");
                            int errorCode = HexUtil.bytesToInt(apduResponseBytes, 0);
                            AppLogger.debug("error self", errorCode + "");
                            setChannelState(errorCode);
                        } else if (apduResponseBytes[0] == (byte) 0x67) {
                            this.pendingFlag = 1;
                        }
                    }
                    // 设备端报错
                    if (deviceResponseStatusStr.indexOf("90") >= 0
                            && !"9000".equals(deviceResponseStatusStr)) {
                        // indexOf finds "90" at any position, and the byte after the first two
                        // characters is used. 9002 gives 0x02, which is stored as channelState,
                        // and the loop continues. 90B1 gives 0xB1, which is at least 0xB0, so the
                        // transaction fails. 9000 is excluded by the check above.
                        String str = deviceResponseStatusStr
                                .substring(2);
                        byte[] sw2 = HexUtil.hexToBytes(str);
                        int i = sw2[0] & 0xFF;
                        setChannelState(i);
                        if (i >= 0xb0) {
                            return false;
                        }

                    }

                    // The device data becomes the first argument of the next process() call.
                    parsedResponseData = HexUtil
                            .hexToBytes(deviceResponseDataStr);

                    AppLogger.info("deviceRespStr + status", deviceResponseDataStr
                            + " + "
                            + deviceResponseStatusStr);
                }
            } else {
                // No application data to answer: the transaction ends here.
                succeed = false;
                // Reached when a VPN response carries no application data.
                break;
            }
        }

        return succeed;
    }

    /**
     * Send the server certificate and its signature to the device for verification
     *
     * @return false if verification failed, true as verification succeed
     */
    private boolean verifyServerCert(byte[] clientHello, byte[] serverCert) {

        // The certificate body from the TLV in serverCert. Null means the body could not be read,
        // and the check fails before any command is sent.
        byte[] tinyCupCert = CupCertParser.extractTlvBody(serverCert);

        if (tinyCupCert == null) {
            return false;
        }

        // Supplies secondaryOffset, certOffset and certLength, which divide the body into the
        // sections sent below. Null fails the check.
        ParseResult parseResult = CupCertParser.parseCupCert(tinyCupCert);

        if (parseResult == null) {
            return false;
        }

        // send server cert part 1
        byte[] sndCmd = HexUtil.hexToBytes("7e260000008000");
        // The header is 7E 26 00 00 Lc followed by two prefix bytes that Lc counts. Byte 5 marks
        // the section: 0x80 for the first, 0x20 for the second, 0x10 for the third, 0x00 for
        // continuation chunks and 0x40 for the last one. A secondaryOffset of 100 gives a 107-byte
        // command with Lc 0x66 (102).
        int len = 0;
        len = parseResult.secondaryOffset;
        // The first segment is the certificate bytes before secondaryOffset. The second runs from
        // secondaryOffset to certOffset, and both must fit one command (len + 2 <= 255).
        sndCmd[4] = (byte) ((len + 2) & 0xFF);

        byte[] cmdBytes = new byte[sndCmd.length + len];
        System.arraycopy(sndCmd, 0, cmdBytes, 0, sndCmd.length);

        System.arraycopy(tinyCupCert, 0, cmdBytes, sndCmd.length,
                parseResult.secondaryOffset);
        // Tracks how much of the body has been sent. Each section advances it.
        int srvOffset = parseResult.secondaryOffset;
        AppLogger.info(
                logTag,
                "begin Send '7E26' cmd part 1, command bytes in str:"
                        + HexUtil.bytesToHex(cmdBytes) + "\n");
        String deviceResponseStr;
        try {
            deviceResponseStr = sendApdu(cmdBytes, cmdBytes.length);
            if (null == deviceResponseStr) {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        AppLogger.info(logTag,
                "Minipay device hash server cert return 1:" + deviceResponseStr
                        + "\n");
        // The device must answer with exactly 9000 and no data. Any other reply, including data in
        // front of 9000, fails the whole check. Every later command here follows the same rule.
        if ("9000".equals(deviceResponseStr)) {
            ;
        } else {
            return false;
        }

        // send server cert part 2
        sndCmd = HexUtil.hexToBytes("7e260000002000");
        len = parseResult.certOffset - parseResult.secondaryOffset;
        sndCmd[4] = (byte) ((len + 2) & 0xFF);

        cmdBytes = new byte[sndCmd.length + len];
        System.arraycopy(sndCmd, 0, cmdBytes, 0, sndCmd.length);
        System.arraycopy(tinyCupCert, srvOffset, cmdBytes, sndCmd.length, len);
        // srvOffset now equals certOffset, where the third section starts.
        srvOffset += len;

        AppLogger.info(
                logTag,
                "begin Send '7E26' cmd part 2, command bytes in str:"
                        + HexUtil.bytesToHex(cmdBytes) + "\n");

        try {
            deviceResponseStr = sendApdu(cmdBytes, cmdBytes.length);
            if (null == deviceResponseStr) {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        AppLogger.info(logTag,
                "Minipay device hash server cert return 2:" + deviceResponseStr
                        + "\n");
        if ("9000".equals(deviceResponseStr)) {
            ;
        } else {
            return false;
        }

        // send server cert part 3
        sndCmd = HexUtil.hexToBytes("7e260000001000");
        len = 0;
        // 253 data bytes plus the 2 prefix bytes fill LC = 255, so a longer section is split in
        // two. A certLength of 300 is sent as 253 and then 47.
        if (parseResult.certLength > 253) {
            // Lc 255 is 253 data bytes plus the 2 prefix bytes. Both chunks keep flag 0x10,
            // because byte 5 is not changed between them.
            sndCmd[4] = (byte) (255 & 0xFF);
            len = 253;
            cmdBytes = new byte[sndCmd.length + len];
            System.arraycopy(sndCmd, 0, cmdBytes, 0, sndCmd.length);

            System.arraycopy(tinyCupCert, srvOffset, cmdBytes, sndCmd.length,
                    len);
            srvOffset += len;

            AppLogger.info(
                    logTag,
                    "begin Send '7E26' cmd part 3, command bytes in str:"
                            + HexUtil.bytesToHex(cmdBytes) + "\n");

            try {
                deviceResponseStr = sendApdu(cmdBytes, cmdBytes.length);
                if (null == deviceResponseStr) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            AppLogger.info(logTag, "Minipay device hash server cert return 3:"
                    + deviceResponseStr + "\n");
            if ("9000".equals(deviceResponseStr)) {
                ;
            } else {
                return false;
            }

            // A certLength of 300 leaves 47 bytes here, sent with Lc 0x31 (49).
            len = parseResult.certLength - 253;
            sndCmd[4] = (byte) ((len + 2) & 0xFF);

            cmdBytes = new byte[sndCmd.length + len];
            System.arraycopy(sndCmd, 0, cmdBytes, 0, sndCmd.length);

            System.arraycopy(tinyCupCert, srvOffset, cmdBytes, sndCmd.length,
                    len);
            srvOffset += len;

            AppLogger.info(
                    logTag,
                    "begin Send '7E26' cmd part 3, command bytes in str:"
                            + HexUtil.bytesToHex(cmdBytes) + "\n");
            try {
                deviceResponseStr = sendApdu(cmdBytes, cmdBytes.length);
                if (null == deviceResponseStr) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            AppLogger.info(logTag, "Minipay device hash server cert return 3:"
                    + deviceResponseStr + "\n");
            if ("9000".equals(deviceResponseStr)) {
                ;
            } else {
                return false;
            }
        } else {
            // certLength is at most 253 here, so the mask leaves it unchanged.
            len = parseResult.certLength & 0xFF;
            sndCmd[4] = (byte) ((len + 2) & 0xFF);

            cmdBytes = new byte[sndCmd.length + len];
            System.arraycopy(sndCmd, 0, cmdBytes, 0, sndCmd.length);

            System.arraycopy(tinyCupCert, srvOffset, cmdBytes, sndCmd.length,
                    len);
            srvOffset += len;

            AppLogger.info(
                    logTag,
                    "begin Send '7E26' cmd part 3, command bytes in str:"
                            + HexUtil.bytesToHex(cmdBytes) + "\n");
            try {
                deviceResponseStr = sendApdu(cmdBytes, cmdBytes.length);
                if (null == deviceResponseStr) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            AppLogger.info(logTag, "Minipay device hash server cert return 3:"
                    + deviceResponseStr + "\n");
            if ("9000".equals(deviceResponseStr)) {
                ;
            } else {
                return false;
            }
        }

        // send server cert part 4
        sndCmd = HexUtil.hexToBytes("7e260000000000");
        len = 0;
        // The rest of the certificate, after the three sections, goes in 253-byte chunks. Only the
        // last chunk sets 0x40 in byte 5, so a 300-byte tail is sent as 253 with 0x00 and then 47
        // with 0x40. If nothing remains, no command is sent.
        while (true) {
            // Ends when srvOffset reaches the end of the body.
            if (srvOffset >= tinyCupCert.length) {
                break;
            }
            boolean isFinal = false;
            if ((tinyCupCert.length - srvOffset) > 253) {
                len = 253;
            } else {
                isFinal = true;
                len = tinyCupCert.length - srvOffset;
            }

            cmdBytes = new byte[sndCmd.length + len];
            // sndCmd is reused, so Lc is rewritten for every chunk. Byte 5 stays 0x00 until the
            // final chunk.
            sndCmd[4] = (byte) ((len + 2) & 0xFF);
            if (isFinal) {
                sndCmd[5] = 0x40;
            }
            System.arraycopy(sndCmd, 0, cmdBytes, 0, sndCmd.length);

            System.arraycopy(tinyCupCert, srvOffset, cmdBytes, sndCmd.length,
                    len);
            srvOffset += len;

            AppLogger.info(
                    logTag,
                    "begin Send '7E26' cmd part 4, command bytes in str:"
                            + HexUtil.bytesToHex(cmdBytes) + "\n");
            try {
                deviceResponseStr = sendApdu(cmdBytes, cmdBytes.length);
                if (null == deviceResponseStr) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            AppLogger.info(logTag, "Minipay device hash server cert return 4:"
                    + deviceResponseStr + "\n");
            if ("9000".equals(deviceResponseStr)) {
                ;
            } else {
                return false;
            }
        }

        // send signature of server cert
        handler.obtainMessage(66,
                13, 0, "正在建立安全通道...50%")
                .sendToTarget();
        // The signature is built from the whole serverCert, not from the extracted body. Null
        // fails the check.
        byte[] tinySig = CupCertParser.buildSignatureBlob(serverCert);
        if (null == tinySig) {
            return false;
        }
        // A signature of up to 253 bytes goes in one command flagged 0xC0 (0x80 | 0x40). A longer
        // one starts with 0x80 and continues in 253-byte chunks, the last flagged 0x40.
        if (tinySig.length > 253) {
            // The first of several signature commands uses flag 0x80 with Lc 255 and carries 253
            // bytes.
            sndCmd = HexUtil.hexToBytes("7e270000008000");
            sndCmd[4] = (byte) (255 & 0xFF);
            len = 253;
            cmdBytes = new byte[sndCmd.length + len];
            System.arraycopy(sndCmd, 0, cmdBytes, 0, sndCmd.length);

            System.arraycopy(tinySig, 0, cmdBytes, sndCmd.length, len);
            // srvOffset is reused here as the offset into tinySig, not the certificate.
            srvOffset = len;

            AppLogger.info(
                    logTag,
                    "begin Send '7E27' cmd part 5, command bytes in str:"
                            + HexUtil.bytesToHex(cmdBytes) + "\n");
            try {
                deviceResponseStr = sendApdu(cmdBytes, cmdBytes.length);
                if (null == deviceResponseStr) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            AppLogger.info(logTag, "Minipay device hash server cert return 5:"
                    + deviceResponseStr + "\n");
            if ("9000".equals(deviceResponseStr)) {
                ;
            } else {
                return false;
            }

            // Continuation chunks start with flag 0x00.
            sndCmd = HexUtil.hexToBytes("7e270000000000");
            len = 0;
            while (true) {
                if (srvOffset >= tinySig.length) {
                    break;
                }
                boolean isFinal = false;
                if ((tinySig.length - srvOffset) > 253) {
                    len = 253;
                } else {
                    isFinal = true;
                    len = tinySig.length - srvOffset;
                }

                cmdBytes = new byte[sndCmd.length + len];
                sndCmd[4] = (byte) ((len + 2) & 0xFF);
                if (isFinal) {
                    sndCmd[5] = 0x40;
                }
                System.arraycopy(sndCmd, 0, cmdBytes, 0, sndCmd.length);

                System.arraycopy(tinySig, srvOffset, cmdBytes, sndCmd.length,
                        len);
                srvOffset += len;

                AppLogger.info(
                        logTag,
                        "begin Send '7E27' cmd part 6, command bytes in str:"
                                + HexUtil.bytesToHex(cmdBytes) + "\n");
                try {
                    deviceResponseStr = sendApdu(cmdBytes, cmdBytes.length);
                    if (null == deviceResponseStr) {
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                AppLogger.info(logTag, "Minipay device hash server cert return 6:"
                        + deviceResponseStr + "\n");
                if ("9000".equals(deviceResponseStr)) {
                    ;
                } else {
                    return false;
                }
            }

        } else {
            // A single command flagged 0xC0. A 128-byte signature gives Lc 0x82 (130) and a
            // 135-byte command.
            sndCmd = HexUtil.hexToBytes("7e27000000c000");
            len = tinySig.length;
            sndCmd[4] = (byte) ((len + 2) & 0xFF);

            cmdBytes = new byte[sndCmd.length + len];
            System.arraycopy(sndCmd, 0, cmdBytes, 0, sndCmd.length);

            System.arraycopy(tinySig, 0, cmdBytes, sndCmd.length, len);

            AppLogger.info(
                    logTag,
                    "begin Send '7E27' cmd part 5, command bytes in str:"
                            + HexUtil.bytesToHex(cmdBytes) + "\n");
            try {
                deviceResponseStr = sendApdu(cmdBytes, cmdBytes.length);
                if (null == deviceResponseStr) {
                    return false;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            AppLogger.info(logTag, "Minipay device hash server cert return 5:"
                    + deviceResponseStr + "\n");
            if ("9000".equals(deviceResponseStr)) {
                ;
            } else {
                return false;
            }
        }

        // Reached only after every section and signature chunk got 9000.
        return true;
    }

    /**
     * 生成订单号：yyMMdd + 当前毫秒时间
     */
    private String generateOrderNumber() {
        // The milliseconds and the date come from two separate clock reads. A 6-digit date
        // followed by a 13-digit millisecond count gives a 19-character order number.
        long time = System.currentTimeMillis();
        AppLogger.info(logTag, "current time:" + String.valueOf(time));
        Date now = new Date();
        String dateOrder = shortDateFormat.format(now);
        return dateOrder + String.valueOf(time);
    }

    /**
     * 与VPN交换Hello消息
     */
    private boolean exchangeHello() {
        // Becomes true only when the VPN's answer fills both serverHello and serverCert.
        boolean succeed = false;
        int retryCount = 5;

        // 7E 25 with Le 0x21 asks for 33 bytes. That size matches the 33 clientHello bytes later
        // copied into the sign command.
        byte[] sndCmd = new byte[5];
        sndCmd[0] = (byte) 0x7e;
        sndCmd[1] = (byte) 0x25;
        sndCmd[4] = (byte) 0x21;

        int retry = 0;
        String deviceRespStr = null;
        // Attempts stop when retry exceeds retryCount. With 5 that is one first send plus six
        // retries, seven sends in all. After the last one deviceRespStr may still be null or a
        // 20xx status.
        while (true) {
            try {
                // An exception ends the method at once with false, without a retry.
                deviceRespStr = sendApdu(sndCmd, sndCmd.length);
            } catch (Exception e) {
                e.printStackTrace();
                return succeed;
            }

            // 无应答或返回20xx时重试
            if (deviceRespStr == null || deviceRespStr.startsWith("20")) {
                if (retry > retryCount) {
                    AppLogger.info(logTag, "create sec channel nil return!!!\n");
                    break;
                } else {
                    retry++;
                    AppLogger.info(logTag, "create sec channel retry " + retry
                            + "\n");
                }
            } else {
                AppLogger.info(logTag, "create sec channel return:" + deviceRespStr
                        + "\n");
                AppLogger.info(logTag, "create sec channel return length:"
                        + deviceRespStr.length() / 2 + "\n");
                break;
            }
        }

        // Null here means that no attempt got a reply, and the method returns false.
        if (null != deviceRespStr) {
            int len = deviceRespStr.length();

            // A final 20xx reply, or any other reply that does not end in 9000, gives false.
            if (len >= 4 && "9000".equals(deviceRespStr.substring(len - 4))) {
                ;
            } else {
                return succeed;
            }

            deviceRespStr = deviceRespStr.substring(0, len - 4);
            // clientHello keeps the full reply without its status. Its first byte becomes the
            // frame flag and the rest is sent as the payload, so at least two bytes are needed.
            clientHello = HexUtil.hexToBytes(deviceRespStr);
            AppLogger.info(logTag, "client hello data:" + clientHello);

            if (deviceRespStr.length() > 2) {
                deviceRespStr = deviceRespStr
                        .substring(2);
                byte[] tmpBytes = HexUtil.hexToBytes(deviceRespStr);
                AppLogger.info(
                        logTag,
                        "Device return random number:"
                                + HexUtil.bytesToHex(tmpBytes) + "\n");

                try {
                    Frame frame = new Frame();
                    // The frame type is the device reply's first byte and the data is the rest. A
                    // 33-byte reply sends type clientHello[0] with 32 data bytes.
                    frame.setType(clientHello[0]);
                    frame.setData(tmpBytes);
                    // Sends the client hello to the VPN. The records in the response fill the
                    // server fields through handleVpnReturn.
                    Response response = vpnDevice.transmit(frame);

                    AppLogger.info(logTag,
                            "VPN send Hello result code:" + response.getCode()
                                    + "\n");
                    AppLogger.info(logTag,
                            "VPN send Hello error message:"
                                    + response.getLabel() + "\n");

                    // handle Record
                    Record recordTmp = response.getRecord();
                    if (recordTmp != null) {
                        handleVpnReturn(recordTmp);
                        // The record chain is walked until a record has no next or has length 0. A
                        // zero-length record stops the walk even if more records follow.
                        while (recordTmp.getNext() != null
                                && recordTmp.getLength() > 0) {
                            recordTmp = recordTmp.getNext();
                            handleVpnReturn(recordTmp);
                        }
                    } else {
                        AppLogger.info(logTag, "VPN send Hello nil return!!!\n");
                    }

                    // Success needs both the server hello (flag 0x81) and the server certificate
                    // (flag 0x82) among the returned records.
                    if (serverHello != null && serverCert != null) {
                        succeed = true;
                    }

                } catch (Exception e) {
                    // Any exception from the VPN exchange is logged, and the method returns false.
                    AppLogger.error(
                            logTag,
                            "VPN send client Hello ERROR:"
                                    + e.getLocalizedMessage() + "\n");
                }
            }
        }

        return succeed;
    }

    /**
     * 导出vpn客户端证书
     */
    private CardDataHolder exportClientCert() {
        // The holder collects three parts: the body from 7E 29, the header from the 7E 23 and 7E
        // 24 reads, and the trailer from the 7E 28 signature. Any failed step returns null.
        CardDataHolder clientCert = new CardDataHolder(this);
        byte[] sndCmd = new byte[5];

        sndCmd[0] = (byte) 0x7e;
        sndCmd[1] = (byte) 0x29;
        // 7E 29 00 00 with Le 0x80, asking for 128 bytes.
        sndCmd[4] = (byte) 0x80;
        String strRet = null;
        try {
            strRet = sendApdu(sndCmd, sndCmd.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (null == strRet) {
            return null;
        }

        if (strRet.length() < 4) {
            return null;
        } else {
            AppLogger.info(logTag, "Export Master Key result:" + strRet);
        }

        int len = strRet.length();
        // The status must be 9000. The data in front of it becomes the body, and a reply of just
        // 9000 gives an empty body.
        if ("9000".equals(strRet.substring(len - 4))) {
            ;
        } else {
            return null;
        }
        len = len - 4;
        clientCert.setBody(HexUtil.hexToBytes(strRet.substring(0, len)));

        // 读取客户端证书原文
        sndCmd = new byte[5];
        sndCmd[0] = (byte) 0x7e;
        // 7E 23 00 00 00. Its reply is read below as a status word and not as data.
        sndCmd[1] = (byte) 0x23;
        byte[] tmpCert;
        try {
            strRet = sendApdu(sndCmd, sndCmd.length);
            if (null == strRet) {
                return null;
            }
            tmpCert = HexUtil.hexToBytes(strRet);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        AppLogger.info(logTag, "Read client cert result:"
                + HexUtil.bytesToHex(tmpCert));

        StringBuffer certContent = new StringBuffer();

        // A leading 'a' (0x61) means the second byte holds the length ready to read. It is passed
        // as Le of the 7E 24 read.
        if ('a' == tmpCert[0]) {
            // get cert length stored in 2nd byte
            AppLogger.info(logTag, "Recv client cert length:"
                    + HexUtil.byteToHex(tmpCert[1]));
            sndCmd[0] = (byte) 0x7e;
            sndCmd[1] = (byte) 0x24;
            // A reply of 61 F0, for example, asks for 240 bytes.
            sndCmd[4] = tmpCert[1];

            try {
                strRet = sendApdu(sndCmd, sndCmd.length);
                if (null == strRet) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            // bNeedContinue is cleared when a read ends in 9000, the first one included. Any other
            // status leaves it set, and the method returns null below.
            boolean bNeedContinue = true;
            len = strRet.length();
            // The data is appended without its four-character status, and the status is kept in
            // strRet for the loop.
            certContent.append(strRet.substring(0, len - 4));
            strRet = strRet.substring(len - 4);

            // 状态字为61xx时继续读取剩余内容，直到返回9000
            while (bNeedContinue) {
                // A 61xx status asks for the next piece with 7E 24 and Le xx, and this repeats
                // until 9000.
                if (strRet.startsWith("61")) {
                    byte tmpRet = HexUtil.hexToBytes(strRet.substring(2))[0];
                    sndCmd = new byte[5];
                    sndCmd[0] = (byte) 0x7e;
                    sndCmd[1] = (byte) 0x24;
                    sndCmd[4] = tmpRet;
                    try {
                        strRet = sendApdu(sndCmd, sndCmd.length);
                        if (null == strRet) {
                            return null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }

                    len = strRet.length();
                    certContent.append(strRet.substring(0, len - 4));
                    strRet = strRet.substring(len - 4);
                    if ("9000".equals(strRet)) {
                        bNeedContinue = false;
                        break;
                    }
                } else {
                    bNeedContinue = !"9000".equals(strRet);
                    break;
                }
            }
            AppLogger.info(logTag, "Read client cert content(completed):"
                    + certContent.toString());

            if (bNeedContinue) {
                return null;
            }

            // The header is the concatenation of every piece read.
            clientCert.setHeader(HexUtil.hexToBytes(certContent.toString()));

            // 由clientHello和serverHello组成客户端签名命令
            sndCmd = new byte[5 + 33 + 33 + 1];

            // 7E 28 00 00 with Lc 0x42 (66, that is 33 + 33), followed by both hellos and Le 0, 72
            // bytes in all. clientHello and serverHello must each hold at least 33 bytes.
            int index = 0;
            sndCmd[index++] = (byte) 0x7e;
            sndCmd[index++] = (byte) 0x28;
            sndCmd[index++] = 0;
            sndCmd[index++] = 0;
            sndCmd[index++] = (byte) 0x42;

            // copy clientHello
            for (int i = 0; i < 33; i++) {
                sndCmd[index++] = clientHello[i];
            }
            // copy serverHello
            for (int i = 0; i < 33; i++) {
                sndCmd[index++] = serverHello[i];
            }

            sndCmd[index++] = 0;

            AppLogger.info(logTag,
                    "Client sign cmd bytes:" + HexUtil.bytesToHex(sndCmd));
            this.log.append("Client sign cmd bytes:"
                    + HexUtil.bytesToHex(sndCmd));

            try {
                // index is 72 here, so the whole array is sent.
                strRet = sendApdu(sndCmd, index);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            AppLogger.info(logTag, "Client sign result:" + strRet);
            this.log.append("Client sign result:" + strRet + "\n");
        } else {
            AppLogger.info(logTag, "Read client cert content ERROR!");
            this.log.append("Read client cert content ERROR!\n");
            return null;
        }

        if (null == strRet) {
            return null;
        } else {
            len = strRet.length();
        }

        if (len >= 4) {
            ;
        } else {
            return null;
        }

        // The reply must end in 9000. The data in front of it is the client signature, stored as
        // the trailer.
        if ("9000".equals(strRet.substring(len - 4))) {
            ;
        } else {
            return null;
        }

        clientCert.setTrailer(HexUtil.hexToBytes(strRet.substring(0, len - 4)));
        return clientCert;
    }

    /**
     * 验证vpn客户端证书
     */
    private boolean verifyClientCert() {
        boolean succeed = false;

        // Export runs only device commands. A null result returns false without contacting the
        // VPN.
        CardDataHolder certs = exportClientCert();
        if (null == certs) {
            return succeed;
        }

        // The holder's fields cross over here. The 7E 29 output (getBody) is sent under flag 0x85,
        // the certificate text (getHeader) under 0x83 and the client signature (getTrailer) under
        // 0x84.
        Record header = new Record();
        byte[] tmpByte = certs.getBody();
        header.setFlag((byte) 0x85);
        header.setLength(tmpByte.length);
        header.setPayload(tmpByte);

        Record body = new Record();
        tmpByte = certs.getHeader();
        body.setFlag((byte) 0x83);
        body.setLength(tmpByte.length);
        body.setPayload(tmpByte);

        Record trailer = new Record();
        tmpByte = certs.getTrailer();
        trailer.setFlag((byte) 0x84);
        trailer.setLength(tmpByte.length);
        trailer.setPayload(tmpByte);
        // Sends the three records to the VPN in a single call, and a code of 0 means they were
        // accepted.
        Response response = vpnDevice.exchange(header, body, trailer);
        int returnVal = response.getCode();

        AppLogger.info(logTag, "VPN cert verification - return code:" + returnVal);
        AppLogger.info(
                logTag,
                "VPN cert verification - return error msg:"
                        + vpnDevice.getDescription(returnVal));
        AppLogger.info(logTag,
                "VPN cert verification - log message:" + response.getLabel());

        this.log.append("VPN cert verification - return code:" + returnVal
                + "\n");
        this.log.append("VPN cert verification - log message:"
                + response.getLabel() + "\n");

        // Any code other than 0 leaves succeed false.
        switch (returnVal) {
            case 0:
                Record record = response.getRecord();
                if (record != null) {
                    handleVpnReturn(record);
                    // Walks the records by the same rule as exchangeHello.
                    while (record.getNext() != null && record.getLength() > 0) {
                        record = record.getNext();
                        handleVpnReturn(record);
                    }
                    // Verification counts as done only when the VPN answers with code 0 and its
                    // records carry the server HMAC (flag 0x86). handshakeFinished needs that
                    // value.
                    if (serverHmac != null) {
                        succeed = true;
                    }
                } else {
                    AppLogger.info(logTag,
                            "VPN client cert verification nil return!!!\n");
                }
                break;
            default:
                break;
        }

        return succeed;
    }

    /**
     * Finishes the handshake. It gives the server HMAC to the device with 7E 2A and P2 = 1, and
     * reads the device's 20-byte finished message with 7E 2A and Le 0x14. It passes that message
     * to the VPN as a 0x87 record and, when the VPN returns 0, confirms with 7E 2A and P2 = 2. It
     * returns false on a missing reply, on an exception, or when the first reply is not exactly
     * 9000.
     */
    private boolean handshakeFinished() {
        boolean succeed = false;

        // 7E 2A 00 01 with LC 0x14 (20) carries the first 20 bytes of serverHmac, so serverHmac
        // must hold at least 20 bytes.
        byte[] sndCmd = new byte[5 + 20 + 1];
        int index = 0;
        sndCmd[index++] = (byte) 0x7e;
        sndCmd[index++] = (byte) 0x2a;
        sndCmd[index++] = 0;
        sndCmd[index++] = (byte) 0x01;
        sndCmd[index++] = (byte) 0x14;
        // Copies serverHmac[0] to serverHmac[19].
        for (int i = 0; i < 20; i++) {
            sndCmd[index++] = serverHmac[i];
        }
        sndCmd[index++] = 0;

        String deviceRespStr = null;
        try {
            deviceRespStr = sendApdu(sndCmd, index);
            if (null == deviceRespStr) {
                return succeed;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return succeed;
        }

        AppLogger.info(logTag, "Server Finished Cmd result:" + deviceRespStr);
        // The device must reply with exactly 9000 and no data.
        if ("9000".equals(deviceRespStr)) {
            ;
        } else {
            return succeed;
        }

        // 取得设备侧生成的握手结束消息并转发给VPN
        sndCmd = new byte[5];
        sndCmd[0] = (byte) 0x7e;
        sndCmd[1] = (byte) 0x2a;
        // 7E 2A 00 00 with Le 0x14, expecting 20 data bytes followed by the status.
        sndCmd[4] = (byte) 0x14;

        try {
            deviceRespStr = sendApdu(sndCmd, sndCmd.length);
            if (null == deviceRespStr) {
                return succeed;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return succeed;
        }
        AppLogger.info(logTag, "Client Finished Cmd result:" + deviceRespStr);

        Record record = new Record();
        // Drops the last four hex characters, which are the status word.
        byte[] clientFinished = HexUtil.hexToBytes(deviceRespStr.substring(0,
                deviceRespStr.length() - 4));
        record.setFlag((byte) 0x87);
        record.setLength(clientFinished.length);
        record.setPayload(clientFinished);
        AppLogger.info(logTag, "client finished:\n" + HexUtil.bytesToHex(clientFinished));
        this.log.append("client finished:\n" + HexUtil.bytesToHex(clientFinished)
                + "\n");

        // Only a 0 from getLengthOf leads to the final 7E 2A with P2 = 2. The handshake then
        // counts as finished once that command returns any non-null reply.
        if (0 == vpnDevice.getLengthOf(record)) {
            // 7E 2A 00 02 with Le 0.
            sndCmd = new byte[5];
            sndCmd[0] = (byte) 0x7e;
            sndCmd[1] = (byte) 0x2a;
            sndCmd[3] = 2;
            try {
                deviceRespStr = sendApdu(sndCmd, sndCmd.length);
                if (null == deviceRespStr) {
                    return succeed;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return succeed;
            }
            AppLogger.info(logTag, "VPN Hand Shake Finished Cmd result:"
                    + deviceRespStr);
            // The reply's content is only logged.
            succeed = true;
        }

        return succeed;
    }

    /**
     * Opens the VPN connection, builds the secure channel (retrying up to five times) and sends
     * one transaction. It returns 0 on success or for an unknown type,
     * AppConfig.resultChannelFailed when the connection or the channel fails,
     * AppConfig.resultTxnFailed (9003 for TRANSFER) when the transaction fails, and
     * AppConfig.resultChannelException on any exception. It blocks the calling thread through the
     * handshake, the sleeps and every terminal exchange. It always ends with getStatus and
     * disconnectVpn in finally.
     */
    public int connectAndSend(int txnType, String postDataUrl) {
        int txnReturn = 0;
        AppLogger.info(logTag, "BEGIN VPNChannelThread");
        try {
            // handler must be set through setHandler, and bindTerminal must be called, before
            // this. Progress messages use the handler and every APDU goes through
            // terminalCallback.
            vpnDevice = CryptoFactory.create(this.context);
            vpnDevice.getFileSize(0L);

            AppLogger.info(logTag, "VPN to be connected:" + AppConfig.activeHost
                    + "/" + AppConfig.activePort);
            // 成功时返回0
            int returnVal = vpnDevice.indexOf(AppConfig.activeHost,
                    AppConfig.activePort);
            if (0 != returnVal) {
                AppLogger.info(
                        logTag,
                        "[VPNChannelThread] VPN connection error message:"
                                + vpnDevice.getDescription(returnVal));
                // The same two calls as disconnectVpn run here in the opposite order before the
                // failure code is returned.
                vpnDevice.getStatus();
                vpnDevice.getOffset(0);
                // The return still runs finally, so getStatus and disconnectVpn run once more
                // after these two calls.
                return AppConfig.resultChannelFailed;
            } else {
                AppLogger.info(logTag,
                        "[VPNChannelThread] VPN connection Successful!");
                // arg1 0 reports that the connection succeeded.
                this.handler.obtainMessage(66,
                        0, 0, "开始建立安全通道")
                        .sendToTarget();
            }

            // 连接成功后开始创建安全通道
            boolean channelCreated = establishSecChannel();
            // 未建立成功时最多重试5次
            if (!channelCreated) {
                // One attempt plus up to five retries makes six in all. Each retry is preceded by
                // a 500 ms sleep, at most 2.5 s in total, and is reported with arg1 255 and the
                // retry number 1 to 5 in arg2.
                int retry = 0;
                while (retry < 5) {
                    retry++;
                    // An interruption during the sleep reaches the catch below and returns
                    // AppConfig.resultChannelException.
                    Thread.sleep(500);
                    this.handler.obtainMessage(66,
                            255, retry).sendToTarget();
                    AppLogger.error(logTag, "retry to create VPN Sec Channel, time "
                            + retry);
                    channelCreated = establishSecChannel();
                    if (channelCreated) {
                        break;
                    }
                }
            }

            if (channelCreated) {
                log.append("Create VPN sec channel succeed.\n");
                this.handler.obtainMessage(66,
                        1, 0, "安全通道建立成功")
                        .sendToTarget();

                // 时间处理
                String orderNumber = generateOrderNumber();
                Date now = new Date();
                // 14 digits, from the year down to the second.
                String now8Format = timestampFormat.format(now);

                boolean txnSendResult;
                switch (txnType) {
                    // Types 3, 6 and 7 all go out as type 3 with orderNumber and orderTime
                    // appended. Types 4, 5 and 9 send postDataUrl unchanged.
                    case TransactionTypes.LOAD:
                        txnSendResult = sendTxn(
                                (byte) 3, postDataUrl
                                        + "&orderNumber=" + orderNumber
                                        + "&orderTime=" + now8Format);

                        if (!txnSendResult) {
                            txnReturn = AppConfig.resultTxnFailed;
                        }
                        break;
                    case TransactionTypes.BALANCE:
                        txnSendResult = sendTxn((byte) 4,
                                postDataUrl);
                        if (!txnSendResult) {
                            txnReturn = AppConfig.resultTxnFailed;
                        }
                        break;
                    case TransactionTypes.PURCHASE:
                        txnSendResult = sendTxn(
                                (byte) 5, postDataUrl);
                        if (!txnSendResult) {
                            txnReturn = AppConfig.resultTxnFailed;
                        }
                        break;
                    case TransactionTypes.CARD_BINDING:
                        txnSendResult = sendTxn(
                                (byte) 3, postDataUrl
                                        + "&orderNumber=" + orderNumber
                                        + "&orderTime=" + now8Format);
                        if (!txnSendResult) {
                            txnReturn = AppConfig.resultTxnFailed;
                        }
                        break;
                    case TransactionTypes.TERM_UNBINDING:
                        txnSendResult = sendTxn(
                                (byte) 3, postDataUrl
                                        + "&orderNumber=" + orderNumber
                                        + "&orderTime=" + now8Format);
                        if (!txnSendResult) {
                            txnReturn = AppConfig.resultTxnFailed;
                        }
                        break;
                    case TransactionTypes.TRANSFER:
                        txnSendResult = sendTxn(
                                (byte) 9, postDataUrl);

                        if (!txnSendResult) {
                            // A failed TRANSFER reports 9003, not AppConfig.resultTxnFailed.
                            txnReturn = 9003;
                        }
                        break;
                    // An unknown type sends nothing. The connection is closed here, and again in
                    // finally.
                    default:
                        vpnDevice.getStatus();
                        disconnectVpn();
                        break;
                }
            } else {
                // A negative arg2 carries the transaction type of the attempt that could not get a
                // channel.
                this.handler.obtainMessage(66,
                        255, 0 - txnType)
                        .sendToTarget();
                txnReturn = AppConfig.resultChannelFailed;
            }

        } catch (Exception e) {
            // The connection is closed here and then again in finally.
            disconnectVpn();
            e.printStackTrace();
            AppLogger.error(logTag, "Error Occur while connect to vpn:"
                    + e.getMessage() + "\n");

            txnReturn = AppConfig.resultChannelException;
        } finally {
            // finally runs on every exit path, so once vpnDevice exists the connection is always
            // closed.
            vpnDevice.getStatus();
            disconnectVpn();
        }

        return txnReturn;
    }

    /**
     * Clears every handshake field, appData and channelState. It is public, so callers can also
     * clear a finished channel's values.
     */
    public void reset() {
        this.clientHello = null;
        this.serverHello = null;
        this.serverCert = null;
        this.serverHmac = null;
        this.appData = null;
        this.channelState = 0;
    }

    /**
     * sendTxn calls this with the device's error status.
     */
    public void setChannelState(int state) {
        channelState = state;
    }

    /**
     * Sets the terminal used by sendApdu. Without it every device command fails with a null
     * terminalCallback.
     */
    public void bindTerminal(Context context,
                             BluetoothLeManager blemangager) {
        // The context replaces the one from the constructor, and the next connectAndSend uses it.
        this.terminalCallback = blemangager;
        this.context = context;
    }

    /**
     * 断开VPN连接
     */
    public void disconnectVpn() {
        // vpnDevice must already exist, since connectAndSend creates it. Both return codes are
        // only logged.
        int returnVal = vpnDevice.getOffset(0);
        AppLogger.info(logTag, "VPN un-init connection result:" + returnVal
                + "\n");

        returnVal = vpnDevice.getStatus();
        AppLogger.info(logTag, "VPN dis-connection result:" + returnVal + "\n");

    }

    /**
     * The steps must keep this order. Hello fills serverHello and serverCert, the server check
     * uses serverCert, the client signature uses both hellos, and the client-cert exchange yields
     * the serverHmac that the finish step sends.
     */
    public boolean establishSecChannel() {

        // The start time for the elapsed value sent on success, taken before reset and the hello.
        Date now = new Date(System.currentTimeMillis());

        // Clears the handshake values so a retry never uses data from an earlier attempt.
        // pendingFlag and log are not touched.
        reset();
        // All progress messages use what 66. arg1 is 11 at 10%, 12 at 30%, 13 at 50% inside
        // verifyServerCert, 14 at 70%, 15 at 90%, and 2 when the handshake is done.
        this.handler.obtainMessage(66,
                11, 0, "正在建立安全通道...10%")
                .sendToTarget();
        boolean succeed = exchangeHello();
        if (succeed) {
            this.handler.obtainMessage(66,
                    12, 0, "正在建立安全通道...30%")
                    .sendToTarget();
            succeed = verifyServerCert(this.serverHello, this.serverCert);
            if (!succeed) {
                AppLogger.info(logTag,
                        "Server cert verification (by device) failed!");
                this.log.append("Server cert verification (by device) failed!\n");
            } else {
                this.handler.obtainMessage(66,
                        14, 0, "正在建立安全通道...70%")
                        .sendToTarget();
                succeed = verifyClientCert();
                if (succeed) {
                    this.handler.obtainMessage(66,
                            15, 0, "正在建立安全通道...90%")
                            .sendToTarget();
                    succeed = handshakeFinished();

                    if (succeed) {
                        // On success arg2 carries the elapsed handshake time in milliseconds.
                        int total = (int) (new Date(System.currentTimeMillis())
                                .getTime() - now.getTime());
                        this.handler.obtainMessage(66,
                                2, total).sendToTarget();
                        succeed = true;
                    }

                }
            }
        }

        // A failure returns false at the first step that fails. Values filled by the earlier steps
        // stay until the next reset.
        return succeed;
    }

    /**
     * Holds the last device error status set during a transaction. It is 0 after reset().
     */
    public int getChannelState() {
        return channelState;
    }

}
