/*
 * Runs the terminal side of a card payment dialogue and builds the hex strings exchanged with a
 * card reader and a host. processApdu splits an incoming hex command into a four-character
 * instruction, P1, P2 and data, then dispatches it to the login, purchase, balance-query,
 * circle-deposit, balance-read and transfer handlers. buildTradeRequest turns a JSON trade request
 * into a hex "CMD" request and records the amount and the expected card number. Each trade runs in
 * stages chosen by P1/P2: 00/00 starts a transaction on the CardReader, 00/01 returns card data
 * once a PIN has arrived through processCardResponse, and 01/00 feeds the host reply back to the
 * card. responseTags, pinVerified, pinData, cardState and amountHex carry state between these
 * calls, so one instance must see the stages in that order.
 */
package com.payment.trade.apdu;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

import com.payment.common.codec.HexCodec;
import com.payment.common.nfc.CardReader;
import com.payment.common.nfc.ErrorCodeList;
import com.payment.common.nfc.ResultBuilder;

/**
 * Subclasses must assign the protected identity fields (terminalId, merchantNo, acquirerId,
 * issuerId, appId, userId, randomData, macData) before calling processApdu or buildTradeRequest,
 * because processLogin and the tinfo block read them without null checks. Every handler returns a
 * ResultBuilder string with a numeric kind: 2 carries an error or message text, and 7 carries a
 * hex response ending in the status 9000.
 */
public abstract class TradeApduBuilder {
    private final int CLASS_INIT = 0;
    private final int CLASS_PIN = 1;
    private final int CLASS_CONNECT = 2;
    private final int CLASS_TRADE = 3;
    private final int CLASS_QUERY = 4;
    private final int CLASS_CLOSE = 5;

    private final int SIGN_NONE = 0;
    private final int SIGN_PIN = 1;
    private final int SIGN_ONLINE = 2;

    /**
     * Written as the 3-byte value of tag 9F34 in every string built by buildGenerateAcCommand.
     */
    private final String cvmResults = "020300";
    /**
     * Written as the 8-byte value of tag 9F1E, which is why its header length is 08 and the hex is
     * 16 characters long.
     */
    private final String terminalSerial = "3032303030303034";
    /**
     * Written as the 1-byte value of tag 9F35 in buildGenerateAcCommand.
     */
    private final String terminalType = "34";
    private final String appVersion = "008C";
    /**
     * Appended as-is at the end of the card data built by buildCardData, after the tag 99 PIN
     * block.
     */
    private final String extInfo = "FF04020510";
    private final String deviceLabel = "SamplePos终端";
    private CardReader cardReader;
    protected String terminalId;
    protected String merchantNo;
    protected String acquirerId;
    protected String issuerId;
    protected String appId;
    protected String userId;
    /**
     * randomData and macData are already hex, so their TLV lengths are character count divided by
     * 2. The ASCII identity fields are instead hex-encoded, and their length is their character
     * count.
     */
    protected String randomData;
    protected String macData;
    protected String paddedMerId;
    /**
     * Holds a 12-digit, zero-padded decimal amount. buildTradeRequest sets it for trade types 02
     * and 04 and zeroes it for 03, and processTransfer may replace it with tag 9F02 from its
     * payload.
     */
    protected String amountHex;
    protected String cardIdentifier;
    /**
     * Tag map from the latest startTransaction or completeTransaction. The 00/01 card-data stage
     * reads it, so that stage only works after a successful 00/00.
     */
    private HashMap<String, String> responseTags;
    /**
     * Set by processCardResponse when no card-data request is pending. Cleared at login start and
     * at every 01/00 host-reply stage, so each transaction needs a fresh PIN.
     */
    private boolean pinVerified;
    /**
     * Last hex block passed to processCardResponse; buildCardData writes it under tag 99.
     */
    private String pinData;
    /**
     * Set only by trade type 01 in buildTradeRequest and read by processPurchase for tag 9F4E, so
     * that request must come before a purchase.
     */
    private String merchantName;
    protected TradeApduBuilder(CardReader cardReader) {
        this.cardReader = cardReader;
    }

    /**
     * Answers with "90" followed by P1 as the status, with no data: P1 "00" gives "9000" and P1
     * "01" gives "9001".
     */
    private String buildResponseCommand(String p1, String p2) {
        return ResultBuilder.build(7, appendStatusWord(null, "90" + p1));
    }

    /**
     * Transfer handler. Its 00/00 payload is a TLV string rather than fixed positions, and its
     * success path answers with a confirmation text while keeping the card response for
     * getCardNumber.
     */
    private String processTransfer(String p1, String p2, String payload) {
        String result;
        if (p1.equals("00") && p2.equals("00")) {
            HashMap<String, String> map = parseTlvToMap(payload);
            // Without a 9F02 in the payload, the amount set earlier by buildTradeRequest for trade
            // type 04 is used.
            if (map.get("9F02") != null) {
                amountHex = map.get("9F02");
            }
            String dateTime = map.get("9A");
            String timeVal = map.get("9F21");
            // The leading "4&" marks a transfer; the other handlers send "1&", "2&" and "3&". The
            // tag header lengths are fixed: 06 bytes for the 12-digit amount, and 03 bytes for the
            // 6-digit date and time, so those values must already be exactly that long.
            String apdu = "4&9F0206" + amountHex + "9A03" + dateTime + "9F2103" + timeVal;
            try {
                // 9F4E is declared as 0x14, which is 20 bytes, so padTo40 forces the GBK hex of
                // the label to exactly 40 hex characters.
                apdu = new StringBuilder(String.valueOf(apdu)).append("9F4E14").append(padTo40(HexCodec.toHex("SamplePos终端".getBytes("GBK")))).toString();
            } catch (Exception e) {
                e.printStackTrace();
                return ResultBuilder.build(2, "转账组包异常：" + e.toString());
            }
            responseTags = cardReader.startTransaction(apdu);
            // The reader reports failure through a ResultCode entry that appears in
            // ErrorCodeList.codes. Any other value, including a missing one, counts as success.
            if (ErrorCodeList.codes.contains(responseTags.get("ResultCode"))) {
                result = ResultBuilder.build(2, responseTags.get("ResultCode"));
            } else {
                // Type 0 only accepts a card whose 9F27 is 80; any other value returns an error
                // code, which the next check catches.
                String acResult = buildGenerateAcCommand(responseTags, 0);
                if (ErrorCodeList.codes.contains(acResult)) {
                    result = ResultBuilder.build(2, acResult);
                } else {
                    // The generate-AC string plus 9000 is kept for getCardNumber rather than
                    // returned here, because the caller first receives the kind 8 confirmation
                    // text.
                    cardNumberResult = appendStatusWord(acResult, "9000");
                    String text;
                    try {
                        // FF05, the card number, is decoded with the platform default charset,
                        // while FF06, the holder name, is decoded as GBK. The amount is printed
                        // through formatAmount with radix argument 10.
                        text = "转账确认&转入卡号：" + new String(HexCodec.fromHex(map.get("FF05"))) + "&持卡人姓名：" + new String(HexCodec.fromHex(map.get("FF06")), "GBK") + "&转账金额：" + HexCodec.formatAmount(amountHex, 10);
                    } catch (UnsupportedEncodingException e2) {
                        e2.printStackTrace();
                        return ResultBuilder.build(2, "转账数据异常：" + e2.toString());
                    }
                    result = ResultBuilder.build(8, text);
                }
            }
        } else if (p1.equals("00") && p2.equals("01")) {
            // Marking cardState as 5 lets processCardResponse return card data directly if the PIN
            // arrives after this call. If it already arrived, the data is returned now; otherwise
            // the answer is a kind 3 PIN prompt.
            cardState = 5;
            result = pinVerified ? buildCardResult(buildCardData(responseTags)) : ResultBuilder.build(3, "请输入PIN");
        } else if (p1.equals("01") && p2.equals("00")) {
            pinVerified = false;
            // The first byte of the host reply is a status; only "00" goes on to the card, and the
            // rest of the payload is a TLV string.
            if (payload.substring(0, 2).equals("00")) {
                // The 8A value is decoded as text, so an approval is the two ASCII characters
                // '0''0': "8A023030" yields "00".
                String authCode = extractAuthCode(payload.substring(2));
                if ("00".equals(authCode)) {
                    responseTags = cardReader.completeTransaction(payload.substring(2));
                    if (ErrorCodeList.codes.contains(responseTags.get("ResultCode"))) {
                        result = ResultBuilder.build(2, responseTags.get("ResultCode"));
                    } else {
                        String cmd = buildGenerateAcCommand(responseTags, 1);
                        // When the check matches, the error message includes the host response
                        // code from tag 8A, decoded as text; otherwise the card's answer is
                        // returned with 9000 appended.
                        result = ErrorCodeList.codes.contains(cmd) ? ResultBuilder.build(2, "卡片拒绝联机，主机响应代码：" + new String(HexCodec.fromHex(responseTags.get("8A")))) : ResultBuilder.build(7, appendStatusWord(cmd, "9000"));
                    }
                } else {
                    // Any other code is reported as an issuer rejection, including null when no 8A
                    // was found, which string concatenation prints as "null".
                    result = ResultBuilder.build(2, "发卡行拒绝交易授权码" + authCode);
                }
            } else {
                result = ResultBuilder.build(2, "银联拒绝交易");
            }
        } else {
            // Any P1/P2 pair other than 00/00, 00/01 or 01/00 is rejected.
            result = ResultBuilder.build(2, "ERR_APDUPARAMESP1P2");
        }
        return result;
    }

    // The card data as the reader's answer; an error code or a card other than the expected one is a failure.
    private String buildCardResult(String cardData) {
        if (ErrorCodeList.codes.contains(cardData) || cardData.equals("交易卡号与指定卡号不符")) {
            return ResultBuilder.build(2, cardData);
        }
        return ResultBuilder.build(7, appendStatusWord(cardData, "9000"));
    }

    /**
     * Concatenates 5A (PAN), 5F34, 57, and then 99 carrying pinData, followed by extInfo. Each
     * length byte is the value's hex length divided by 2, so every value must have an even number
     * of hex digits.
     */
    private String buildCardData(HashMap<String, String> map) {
        StringBuilder apduBuilder = new StringBuilder();
        apduBuilder.append("5A");
        // For example, a 16-digit PAN is 16 hex characters, which is 8 bytes, so the header reads
        // "5A08".
        apduBuilder.append(String.format("%02X", Integer.valueOf(map.get("5A").length() / 2)));
        String result;
        // A null expectedPan accepts any card. Otherwise the comparison is against the card's 5A
        // exactly as hex, which is why buildTradeRequest pads an odd-length expectPan with 'F'.
        if (expectedPan == null || expectedPan.equals(map.get("5A"))) {
            apduBuilder.append(map.get("5A"));
            apduBuilder.append("5F34");
            // A card without 5F34 is given a one-byte value of 00, so the tag is always present in
            // the output.
            if (map.get("5F34") == null) {
                apduBuilder.append("01");
                apduBuilder.append("00");
            } else {
                apduBuilder.append(String.format("%02X", Integer.valueOf(map.get("5F34").length() / 2)));
                apduBuilder.append(map.get("5F34"));
            }
            apduBuilder.append("57");
            apduBuilder.append(String.format("%02X", Integer.valueOf(map.get("57").length() / 2)));
            apduBuilder.append(map.get("57"));
            apduBuilder.append("99");
            // Up to 128 bytes, a single length byte is used: 16 hex characters give "08". From 129
            // to 32768 bytes, "82" is followed by two length bytes: 200 bytes give "8200C8".
            if (pinData.length() / 2 <= 128) {
                apduBuilder.append(String.format("%02X", Integer.valueOf(pinData.length() / 2)));
            } else if (pinData.length() / 2 > 128 && pinData.length() / 2 <= 32768) {
                apduBuilder.append(String.format("82%04X", Integer.valueOf(pinData.length() / 2)));
            }
            apduBuilder.append(pinData);
            apduBuilder.append(extInfo);
            result = apduBuilder.toString();
        } else {
            // Returned in place of data when the PANs differ; buildCardResult recognises this
            // exact text and turns it into a kind 2 error.
            result = "交易卡号与指定卡号不符";
        }
        return result;
    }

    /**
     * The first byte depends on type. Type 0 gives 02 only when 9F27 is 80. Type 1 gives 00 when
     * 9F27 is 40 and DF31 is absent or equals 2000000000, and 01 otherwise. Type 2 always gives
     * 01. A fixed list of TLVs taken from the map and from constants follows. Errors come back as
     * ErrorCodeList strings in place of the command.
     */
    private String buildGenerateAcCommand(HashMap<String, String> map, int type) {
        StringBuilder apduBuilder = new StringBuilder();
        String dfNumber = null;
        if (type == 0) {
            // 9F27 must be present in the map for types 0 and 1, since equals is called on it
            // directly.
            if (map.get("9F27").equals("80")) {
                apduBuilder.append("02");
            } else {
                return "ERR_GENERATEACREFUSECONNECTHOST";
            }
        } else if (type == 1) {
            if (map.get("9F27").equals("40")) {
                if (map.get("DF31") != null) {
                    // DF31 is compared as 10 hex characters, 5 bytes, matching the fixed "DF3105"
                    // header used below.
                    if (map.get("DF31").equals("2000000000")) {
                        apduBuilder.append("00");
                    } else {
                        apduBuilder.append("01");
                    }
                } else {
                    apduBuilder.append("00");
                }
            } else {
                apduBuilder.append("01");
            }
            if (map.get("DF31") != null) {
                // DF31 is held back and appended last, after 9F1E, and only for type 1.
                dfNumber = "DF3105" + map.get("DF31");
            }
        } else if (type == 2) {
            apduBuilder.append("01");
        } else {
            return "ERR_PARAMESVALUE";
        }
        // Most headers carry hard-coded lengths, such as 95 with 5 bytes and 9F37 with 4 bytes.
        // Each map value must be present and exactly that long, because the code writes it without
        // checking.
        apduBuilder.append("9505");
        apduBuilder.append(map.get("95"));
        apduBuilder.append("9F3704");
        apduBuilder.append(map.get("9F37"));
        apduBuilder.append("8202");
        apduBuilder.append(map.get("82"));
        apduBuilder.append("9F3602");
        apduBuilder.append(map.get("9F36"));
        apduBuilder.append("9F2701");
        apduBuilder.append(map.get("9F27"));
        apduBuilder.append("9F2608");
        apduBuilder.append(map.get("9F26"));
        apduBuilder.append("9F10");
        // 9F10 and 84 vary in length, so their lengths are computed: a 32-character 9F10 gives 16
        // bytes, written "10".
        apduBuilder.append(String.format("%02X", Integer.valueOf((map.get("9F10").length() / 2))));
        apduBuilder.append(map.get("9F10"));
        apduBuilder.append("84");
        apduBuilder.append(String.format("%02X", Integer.valueOf((map.get("84").length() / 2))));
        apduBuilder.append(map.get("84"));
        apduBuilder.append("9F0902");
        // Same value as the appVersion field, written as a literal for tag 9F09.
        apduBuilder.append("008C");
        apduBuilder.append("9C01");
        apduBuilder.append(map.get("9C"));
        apduBuilder.append("5F2A02");
        apduBuilder.append(map.get("5F2A"));

        apduBuilder.append("9A03");
        apduBuilder.append(map.get("9A"));

        apduBuilder.append("9F0206");
        apduBuilder.append(map.get("9F02"));

        apduBuilder.append("9F1A02");
        apduBuilder.append(map.get("9F1A"));

        apduBuilder.append("9F0306");
        apduBuilder.append(map.get("9F03"));

        apduBuilder.append("9F3303");
        apduBuilder.append(map.get("9F33"));

        apduBuilder.append("9F3403");
        apduBuilder.append(cvmResults);

        apduBuilder.append("9F4104");
        // 9F41 is always written as 00000001 rather than taken from the card.
        apduBuilder.append("00000001");

        apduBuilder.append("9F3501");
        apduBuilder.append(terminalType);

        apduBuilder.append("9F1E08");
        apduBuilder.append(terminalSerial);

        if (dfNumber != null) {
            apduBuilder.append(dfNumber);
        }
        return apduBuilder.toString();
    }

    private String buildSuccess() {
        return ResultBuilder.build(7, "9000");
    }

    /**
     * P1 must be 00. P2 00 clears the PIN flag and answers "5F9000", and P2 01 returns identity
     * fields as a numbered list of TLVs, 01 to 09.
     */
    private String processLogin(String p1, String p2) {
        String result;
        if (!p1.equals("00")) {
            result = ResultBuilder.build(2, "ERR_APDUPARAMESP1P2");
        } else if (p2.equals("00")) {
            pinVerified = false;
            result = ResultBuilder.build(7, appendStatusWord("5F", "9000"));
        } else if (p2.equals("01")) {
            StringBuilder responseBuilder = new StringBuilder();
            responseBuilder.append("01");
            // ASCII fields use their character count as length and their ASCII hex as value: a
            // terminalId of 8 characters gives "0108" followed by 16 hex characters.
            responseBuilder.append(String.format("%02X", Integer.valueOf(terminalId.length())));
            responseBuilder.append(HexCodec.asciiToHex(terminalId));
            responseBuilder.append("02");
            responseBuilder.append(String.format("%02X", Integer.valueOf(merchantNo.length())));
            responseBuilder.append(HexCodec.asciiToHex(merchantNo));
            responseBuilder.append("03");
            responseBuilder.append(String.format("%02X", Integer.valueOf(acquirerId.length())));
            responseBuilder.append(HexCodec.asciiToHex(acquirerId));
            responseBuilder.append("04");

            // Field 04 is read from the reader each time. This local variable hides the extInfo
            // field, which therefore plays no part here.
            String extInfo = cardReader.readValue(2);
            if (ErrorCodeList.codes.contains(extInfo)) {
                // Reader connection, environment and initialisation failures are reported as kind
                // 4, separately from other errors, which are kind 2.
                if (extInfo.equals("ERR_NFCCONNECT") || extInfo.equals("ERR_NFCENVIRONMENT") || extInfo.equals("ERR_NFCINIT")) {
                    result = ResultBuilder.build(4, extInfo);
                } else {
                    result = ResultBuilder.build(2, extInfo);
                }
            } else {
                responseBuilder.append(String.format("%02X", Integer.valueOf(extInfo.length())));
                responseBuilder.append(HexCodec.asciiToHex(extInfo));
                responseBuilder.append("05");
                responseBuilder.append(String.format("%02X", Integer.valueOf(issuerId.length())));
                responseBuilder.append(HexCodec.asciiToHex(issuerId));
                responseBuilder.append("06");
                responseBuilder.append(String.format("%02X", Integer.valueOf(appId.length())));
                responseBuilder.append(HexCodec.asciiToHex(appId));
                responseBuilder.append("07");
                // Field 07 is the first 8 characters of terminalId, so terminalId must be at least
                // 8 characters long or substring throws.
                responseBuilder.append(String.format("%02X", Integer.valueOf(terminalId.substring(0, 8).length())));
                responseBuilder.append(HexCodec.asciiToHex(terminalId.substring(0, 8)));
                responseBuilder.append("08");
                responseBuilder.append(String.format("%02X", Integer.valueOf(randomData.length() / 2)));
                responseBuilder.append(randomData);
                responseBuilder.append("09");
                responseBuilder.append(String.format("%02X", Integer.valueOf(macData.length() / 2)));
                responseBuilder.append(macData);
                // Upper-casing makes the ASCII hex from asciiToHex and the raw hex fields agree in
                // case before 9000 is appended.
                String apdu = responseBuilder.toString().toUpperCase();
                result = ResultBuilder.build(7, appendStatusWord(apdu, "9000"));
            }
        } else {
            result = ResultBuilder.build(2, "ERR_APDUPARAMESP1P2");
        }
        return result;
    }

    /**
     * Set only by the transfer handler's first stage; getCardNumber returns it.
     */
    private String cardNumberResult;
    private int tradeType;
    private String expectedPan;

    /**
     * Stage 00/00 reads fixed positions: characters 0–12 are the amount, 12–18 the date and 18–24
     * the time, so at least 24 characters are required.
     */
    private String processBalanceQuery(String p1, String p2, String payload) {
        String result;
        if (p1.equals("00") && p2.equals("00")) {
            if (payload.length() < 24) {
                result = ResultBuilder.build(2, "ERR_PARAMESVALUE");
            } else {
                String amount = payload.substring(0, 12);
                String dateTime = payload.substring(12, 18);
                String timeVal = payload.substring(18, 24);
                String apdu = "3&9F0206" + amount + "9A03" + dateTime + "9F2103" + timeVal;
                try {
                    apdu = new StringBuilder(String.valueOf(apdu)).append("9F4E14").append(padTo40(HexCodec.toHex("SamplePos终端".getBytes("GBK")))).toString();
                } catch (Exception e) {
                    return ResultBuilder.build(2, "查询主账户余额组包异常：" + e.toString());
                }
                responseTags = cardReader.startTransaction(apdu);
                if (ErrorCodeList.codes.contains(responseTags.get("ResultCode"))) {
                    result = ResultBuilder.build(2, responseTags.get("ResultCode"));
                } else {
                    String cmd = buildGenerateAcCommand(responseTags, 0);
                    result = ErrorCodeList.codes.contains(cmd) ? ResultBuilder.build(2, cmd) : ResultBuilder.build(7, appendStatusWord(cmd, "9000"));
                }
            }
        } else if (p1.equals("00") && p2.equals("01")) {
            cardState = 5;
            result = pinVerified ? buildCardResult(buildCardData(responseTags)) : ResultBuilder.build(3, "请输入PIN");
        } else if (p1.equals("01") && p2.equals("00")) {
            pinVerified = false;
            // Stage 01/00 has a longer layout than the other handlers. It holds a 2-character
            // status, a 12-character identifier at 2–14, a TLV block from 14 up to 26 characters
            // before the end, and an 8-character flag at the start of those last 26. The final 12
            // characters are read as well. With a length of 100, the TLV block is 14–74, the flag
            // 74–82 and the tail 88–100.
            if (payload.substring(0, 2).equals("00")) {
                // The scan runs from 14 to the end, trailer included, and stops at the first 8A it
                // meets.
                String authCode = extractAuthCode(payload.substring(14));
                if ("00".equals(authCode)) {
                    cardIdentifier = payload.substring(2, 14);
                    String flag = payload.substring((payload.length() - 26), ((payload.length() - 26) + 8));
                    // Flag FF010101 prefixes the identifier with 'D'. FF010102 prefixes it with
                    // 'C' and appends the final 12 characters. Any other flag leaves it bare.
                    if (flag.equals("FF010101")) {
                        cardIdentifier = 'D' + cardIdentifier;
                    } else if (flag.equals("FF010102")) {
                        cardIdentifier = 'C' + cardIdentifier + payload.substring((payload.length() - 12), payload.length());
                    }
                    // Only the middle TLV block goes to the card; the identifier and the trailer
                    // are stripped.
                    String cmd = payload.substring(14, (payload.length() - 26));
                    responseTags = cardReader.completeTransaction(cmd);
                    if (ErrorCodeList.codes.contains(responseTags.get("ResultCode"))) {
                        result = ResultBuilder.build(2, responseTags.get("ResultCode"));
                    } else {
                        String acCmd = buildGenerateAcCommand(responseTags, 1);
                        result = ErrorCodeList.codes.contains(acCmd) ? ResultBuilder.build(2, "卡片拒绝联机，主机响应代码：" + new String(HexCodec.fromHex(responseTags.get("8A")))) : ResultBuilder.build(7, appendStatusWord(acCmd, "9000"));
                    }
                } else {
                    result = ResultBuilder.build(2, "发卡行拒绝交易授权码" + authCode);
                }
            } else {
                result = ResultBuilder.build(2, "银联拒绝交易");
            }
        } else {
            result = ResultBuilder.build(2, "ERR_APDUPARAMESP1P2");
        }
        return result;
    }

    /**
     * readValue(1) is treated as a decimal balance and printed as 12 digits: "1500" becomes
     * "000000001500" followed by 9000.
     */
    private String buildBalanceResponse() {
        String balance = cardReader.readValue(1);
        if (ErrorCodeList.codes.contains(balance)) {
            return ResultBuilder.build(2, balance);
        }
        return ResultBuilder.build(7, appendStatusWord(String.format("%012d", new Object[]{Integer.valueOf(balance)}), "9000"));
    }

    /**
     * With null input, only the status is returned, which is how buildResponseCommand produces a
     * bare status word.
     */
    private String appendStatusWord(String input, String status) {
        if (input != null) {
            return new StringBuilder(String.valueOf(input)).append(status).toString();
        }
        return status;
    }

    /**
     * Only ever assigned 5 here. From the first 00/01 stage on, processCardResponse always takes
     * its card-data branch.
     */
    private int cardState;

    /**
     * Stage 00/00 needs at least 42 characters. The amount comes from amountHex, not the payload.
     * The payload gives the date at 12–18, the time at 18–24 and a minimum amount at 30–42.
     */
    private String processCircleDeposit(String p1, String p2, String payload) {
        String result;
        if (p1.equals("00") && p2.equals("00")) {
            if (payload.length() < 42) {
                result = ResultBuilder.build(2, "ERR_PARAMESVALUE");
            } else {
                paddedMerId = "0000000000000000000000000000000000000000";
                String amount = amountHex;
                String dateTime = payload.substring(12, 18);
                String timeVal = payload.substring(18, 24);
                // Code 9 is read as the card's upper limit and code 1 as its current balance, both
                // as decimal strings.
                String limitStr = cardReader.readValue(9);
                String balanceStr = cardReader.readValue(1);
                String targetBalance = payload.substring(30, 42);
                int maxDeposit = 0;
                int totalBalance = 0;
                if (ErrorCodeList.codes.contains(limitStr) || ErrorCodeList.codes.contains(balanceStr)) {
                    result = ResultBuilder.build(2, "获取卡片脱机金额或余额失败");
                } else {
                    // The amount must lie between the payload minimum and the limit minus the
                    // balance. With a limit of 100000, a balance of 30000 and a minimum of 1000,
                    // the allowed range is 1000 to 70000, and 80000 is rejected. Leading zeros
                    // parse, so "000000005000" becomes 5000.
                    int amt = Integer.valueOf(amountHex);
                    maxDeposit = Integer.valueOf(limitStr);
                    totalBalance = Integer.valueOf(balanceStr);
                    int target = Integer.valueOf(targetBalance);
                    if (amt < target || (maxDeposit - totalBalance) < amt) {
                        result = ResultBuilder.build(2, "圈存金额应在：" + HexCodec.formatAmount(targetBalance, 10) + "~" + HexCodec.formatAmount(String.valueOf(maxDeposit - totalBalance), 10));
                    } else {
                        String apdu = "1&9F0206" + amount + "9A03" + dateTime + "9F2103" + timeVal;
                        try {
                            apdu = new StringBuilder(String.valueOf(apdu)).append("9F4E14").append(padTo40(HexCodec.toHex("SamplePos终端".getBytes("GBK")))).toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return ResultBuilder.build(2, "圈存异常：" + e.toString());
                        }
                        responseTags = cardReader.startTransaction(apdu);
                        if (ErrorCodeList.codes.contains(responseTags.get("ResultCode"))) {
                            return ResultBuilder.build(2, responseTags.get("ResultCode"));
                        }
                        String cmd = buildGenerateAcCommand(responseTags, 0);
                        // On success, the 12-digit amount is prefixed to the generate-AC string
                        // before 9000.
                        result = ErrorCodeList.codes.contains(cmd) ? ResultBuilder.build(2, cmd) : ResultBuilder.build(7, appendStatusWord(amountHex + cmd, "9000"));
                    }
                }
            }
        } else if (p1.equals("00") && p2.equals("01")) {
            cardState = 5;
            result = pinVerified ? buildCardResult(buildCardData(responseTags)) : ResultBuilder.build(3, "请输入PIN");
        } else if (p1.equals("01") && p2.equals("00")) {
            pinVerified = false;
            if (payload.substring(0, 2).equals("00")) {
                String authCode = extractAuthCode(payload.substring(2));
                if ("00".equals(authCode)) {
                    responseTags = cardReader.completeTransaction(payload.substring(2));
                    if (ErrorCodeList.codes.contains(responseTags.get("ResultCode"))) {
                        result = ResultBuilder.build(2, responseTags.get("ResultCode"));
                    } else {
                        String cmd = buildGenerateAcCommand(responseTags, 1);
                        result = ErrorCodeList.codes.contains(cmd) ? ResultBuilder.build(2, "卡片拒绝联机，主机响应代码：" + new String(HexCodec.fromHex(responseTags.get("8A")))) : ResultBuilder.build(7, appendStatusWord(cmd, "9000"));
                    }
                } else {
                    result = ResultBuilder.build(2, "发卡行拒绝交易授权码" + authCode);
                }
            } else {
                result = ResultBuilder.build(2, "银联拒绝交易");
            }
        } else {
            result = ResultBuilder.build(2, "ERR_APDUPARAMESP1P2");
        }
        return result;
    }

    /**
     * Same stages as the balance query, but it sends "2&" and takes the 9F4E label from
     * merchantName. Its 01/00 stage passes everything after the status byte to the card.
     */
    private String processPurchase(String p1, String p2, String payload) {
        String result;
        if (p1.equals("00") && p2.equals("00")) {
            if (payload.length() < 24) {
                result = ResultBuilder.build(2, "ERR_PARAMESVALUE");
            } else {
                String apdu = ("2&9F0206" + payload.substring(0, 12)) + "9A03" + payload.substring(12, 18) + "9F2103" + payload.substring(18, 24);
                try {
                    // If GBK encoding throws, the exception is only printed, and the request goes
                    // out without a 9F4E tag.
                    apdu = new StringBuilder(String.valueOf(apdu)).append("9F4E14").append(padTo40(HexCodec.toHex(merchantName.getBytes("GBK")))).toString();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e2) {
                    e2.printStackTrace();
                }
                responseTags = cardReader.startTransaction(apdu);
                if (ErrorCodeList.codes.contains(responseTags.get("ResultCode"))) {
                    result = ResultBuilder.build(2, responseTags.get("ResultCode"));
                } else {
                    String cmd = buildGenerateAcCommand(responseTags, 0);
                    result = ErrorCodeList.codes.contains(cmd) ? ResultBuilder.build(2, cmd) : ResultBuilder.build(7, appendStatusWord(cmd, "9000"));
                }
            }
        } else if (p1.equals("00") && p2.equals("01")) {
            cardState = 5;
            result = pinVerified ? buildCardResult(buildCardData(responseTags)) : ResultBuilder.build(3, "请输入PIN");
        } else if (p1.equals("01") && p2.equals("00")) {
            pinVerified = false;
            if (payload.substring(0, 2).equals("00")) {
                String authCode = extractAuthCode(payload.substring(2));
                if ("00".equals(authCode)) {
                    responseTags = cardReader.completeTransaction(payload.substring(2));
                    if (ErrorCodeList.codes.contains(responseTags.get("ResultCode"))) {
                        result = ResultBuilder.build(2, responseTags.get("ResultCode"));
                    } else {
                        String acCmd = buildGenerateAcCommand(responseTags, 1);
                        result = ErrorCodeList.codes.contains(acCmd) ? ResultBuilder.build(2, "卡片拒绝联机，主机响应代码：" + new String(HexCodec.fromHex(responseTags.get("8A")))) : ResultBuilder.build(7, appendStatusWord(acCmd, "9000"));
                    }
                } else {
                    result = ResultBuilder.build(2, "发卡行拒绝交易授权码" + authCode);
                }
            } else {
                result = ResultBuilder.build(2, "银联拒绝交易");
            }
        } else {
            result = ResultBuilder.build(2, "ERR_APDUPARAMESP1P2");
        }
        return result;
    }

    // Parses a hex TLV string into a tag -> value map, flattening constructed tags.
    private HashMap<String, String> parseTlvToMap(String payload) {
        HashMap<String, String> map = new HashMap<>();
        byte[] remaining = HexCodec.fromHex(payload);
        while (remaining.length > 0) {
            byte[] tagPrefix = HexCodec.slice(remaining, 0, 1);
            // Bit 0x20 marks a constructed tag whose value is itself a TLV list.
            boolean hasSubTlv = HexCodec.isSet(HexCodec.toInt(tagPrefix) & 32);
            // A first byte of 0xFF is always treated as primitive, even though its 0x20 bit is
            // set.
            if (tagPrefix[0] == -1) {
                hasSubTlv = false;
            }
            int tagLength = 1;
            if ((HexCodec.toInt(tagPrefix) & 31) == 31) {
                tagLength = 2;
            }
            // At least the tag plus one length byte must remain, or parsing stops.
            if (remaining.length < tagLength + 1) {
                break;
            }
            byte[] tagValue = HexCodec.slice(remaining, 0, tagLength);
            int lenBytesCount = tagLength + 1;
            int lenValue = HexCodec.toInt(HexCodec.slice(remaining, tagLength, lenBytesCount));
            int dataLength;
            // For example, a length of 81 C8 means one length byte follows, giving 200 data bytes.
            // A lone 0x80 is taken as a length of 128.
            if (lenValue > 128) {
                lenValue -= 128;
                if (lenValue > 4 || lenValue > remaining.length - lenBytesCount) {
                    break;
                }
                dataLength = HexCodec.toInt(HexCodec.slice(remaining, lenBytesCount, lenBytesCount + lenValue));
                lenBytesCount += lenValue;
            } else {
                dataLength = lenValue;
            }
            if (dataLength < 0 || dataLength > remaining.length - lenBytesCount) {
                break;
            }
            byte[] dataValue = HexCodec.slice(remaining, lenBytesCount, lenBytesCount + dataLength);
            lenBytesCount += dataLength;
            int totalTlvLength = lenBytesCount;
            if (hasSubTlv) {
                // Children of a constructed tag are merged into the same flat map, so the
                // constructed tag itself gets no key.
                map.putAll(parseTlvToMap(HexCodec.toHex(dataValue)));
            } else {
                map.put(HexCodec.toHexRange(tagValue, 0, tagValue.length), HexCodec.toHexRange(dataValue, 0, dataValue.length));
            }
            // Moves past this TLV, covering the tag, the length bytes and the data.
            remaining = HexCodec.slice(remaining, totalTlvLength, remaining.length);
        }
        return map;
    }

    // Returns the authorisation response code (tag 8A) found in a hex TLV string, or null.
    private String extractAuthCode(String payload) {
        String authCode = null;
        byte[] remaining = HexCodec.fromHex(payload);
        while (remaining.length > 0) {
            byte[] tagPrefix = HexCodec.slice(remaining, 0, 1);
            boolean hasSubTlv = HexCodec.isSet(HexCodec.toInt(tagPrefix) & 32);
            if (tagPrefix[0] == -1) {
                hasSubTlv = false;
            }
            int tagLength = 1;
            if ((HexCodec.toInt(tagPrefix) & 31) == 31) {
                tagLength = 2;
            }
            if (remaining.length < tagLength + 1) {
                break;
            }
            byte[] tagValue = HexCodec.slice(remaining, 0, tagLength);
            int lenBytesCount = tagLength + 1;
            int lenValue = HexCodec.toInt(HexCodec.slice(remaining, tagLength, lenBytesCount));
            int dataLength;
            if (lenValue > 128) {
                lenValue -= 128;
                if (lenValue > 4 || lenValue > remaining.length - lenBytesCount) {
                    break;
                }
                dataLength = HexCodec.toInt(HexCodec.slice(remaining, lenBytesCount, lenBytesCount + lenValue));
                lenBytesCount += lenValue;
            } else {
                dataLength = lenValue;
            }
            if (dataLength < 0 || dataLength > remaining.length - lenBytesCount) {
                break;
            }
            byte[] dataValue = HexCodec.slice(remaining, lenBytesCount, lenBytesCount + dataLength);
            lenBytesCount += dataLength;
            int totalTlvLength = lenBytesCount;
            if (hasSubTlv) {
                authCode = extractAuthCode(HexCodec.toHex(dataValue));
                break;
            }
            String tagHex = HexCodec.toHexRange(tagValue, 0, tagValue.length);
            String dataHex = HexCodec.toHexRange(dataValue, 0, dataValue.length);
            if (tagHex.equals("8A")) {
                // The value bytes are read as text in the platform charset, so "3030" becomes
                // "00".
                authCode = new String(HexCodec.fromHex(dataHex));
                break;
            }
            remaining = HexCodec.slice(remaining, totalTlvLength, remaining.length);
        }
        return authCode;
    }

    /**
     * Fits a hex string to exactly 40 characters, 20 bytes, by cutting or right-padding with '0'.
     * The 13 GBK bytes of the label, 9 ASCII and 2 double-byte characters, give 26 hex characters
     * and 14 zeros of padding.
     */
    private String padTo40(String hexStr) {
        if (hexStr.length() > 40) {
            hexStr = hexStr.substring(0, 40);
        } else if (hexStr.length() < 40) {
            StringBuilder padding = new StringBuilder();
            int padCount = 40 - hexStr.length();
            for (int i = 0; i < 40 - hexStr.length(); i++) {
                padding.append("0");
            }
            hexStr = new StringBuilder(String.valueOf(hexStr)).append(padding.toString()).toString();
        }
        return hexStr;
    }

    /**
     * Wraps whatever the transfer handler stored; before a transfer's first stage, the value is
     * null.
     */
    public String getCardNumber() {
        return ResultBuilder.build(7, cardNumberResult);
    }

    /**
     * The command must be at least 10 hex characters long. Characters 0–4 select the handler, 4–6
     * give P1 and 6–8 give P2. Characters 8–10 are skipped, and the data starts at 10.
     */
    protected String processApdu(String apdu) {
        String result;
        if (apdu.length() < 10) {
            result = ResultBuilder.build(2, "ERR_TRADEAPDU");
        } else {
            String qhtp = apdu.substring(0, 4);
            String p1 = apdu.substring(4, 6);
            String p2 = apdu.substring(6, 8);
            String data = apdu.substring(10);
            // The instruction must be all upper or all lower case: "7E41" and "7e41" match, while
            // a mixed form such as "7e4B" falls through to the error.
            if (qhtp.equals("7E10") || qhtp.equals("7e10")) {
                result = processLogin(p1, p2);
            } else if (qhtp.equals("7E14") || qhtp.equals("7e14")) {
                result = buildResponseCommand(p1, p2);
            } else if (qhtp.equals("7E41") || qhtp.equals("7e41")) {
                result = processPurchase(p1, p2, data);
            } else if (qhtp.equals("7E43") || qhtp.equals("7e43")) {
                result = processBalanceQuery(p1, p2, data);
            } else if (qhtp.equals("7E40") || qhtp.equals("7e40")) {
                result = processCircleDeposit(p1, p2, data);
            } else if (qhtp.equals("7E42") || qhtp.equals("7e42")) {
                // The balance read and the 7E21 success ignore P1, P2 and the data.
                result = buildBalanceResponse();
            } else if (qhtp.equals("7E21") || qhtp.equals("7e21")) {
                result = buildSuccess();
            } else if (qhtp.equals("7E4B") || qhtp.equals("7e4b")) {
                result = processTransfer(p1, p2, data);
            } else {
                result = ResultBuilder.build(2, "ERR_APDUPARAMESCLAINS");
            }
        }
        return result;
    }

    /**
     * Maps trade_type 01, 02, 03 and 04 to sub-commands 0500, 0300, 0400 and 0900 after the hex of
     * "CMD". It then appends hex-encoded query-string parameters and an encrypted tinfo block, and
     * returns kind 6 in upper case. Any exception, such as a missing JSON key or a bad number,
     * becomes ERR_PARAMESVALUE.
     */
    protected String buildTradeRequest(String jsonInput) {
        String result;
        try {
            JSONObject json = new JSONObject(jsonInput);
            String transType = json.getString("trade_type");

            // An odd-length expectPan gets 'F' appended, so a 19-digit number becomes 20 hex
            // characters, matching the card's 10-byte 5A value.
            if (json.has("expectPan")) {
                expectedPan = json.getString("expectPan");
                if (expectedPan.length() % 2 != 0) {
                    expectedPan = new StringBuilder(String.valueOf(expectedPan)).append('F').toString();
                }
            }
            StringBuilder cmd = new StringBuilder();
            if (transType.equals("02")) {
                String amount = json.getString("trade_amount");
                String dataVal = HexCodec.currentDate();
                String timeVal = HexCodec.currentTime();
                tradeType = 102;
                cmd.append(HexCodec.asciiToHex("CMD"));
                cmd.append("0300");
                cmd.append(HexCodec.asciiToHex("userId="));
                cmd.append(HexCodec.asciiToHex(userId));
                cmd.append(HexCodec.asciiToHex("&terminalId="));
                cmd.append(HexCodec.asciiToHex(terminalId));
                cmd.append(HexCodec.asciiToHex("&orderNumber="));
                cmd.append(HexCodec.asciiToHex(amount));
                // The decimal amount is zero-padded to 12 digits: "1000" becomes "000000001000".
                // Amounts beyond the int range throw and end up as ERR_PARAMESVALUE.
                amountHex = String.format("%012d", Integer.valueOf(amount));
                cmd.append(HexCodec.asciiToHex("&orderTime="));
                cmd.append(HexCodec.asciiToHex(new StringBuilder(String.valueOf(dataVal))
                        .append(timeVal).toString()));
            } else if (transType.equals("03")) {
                tradeType = 103;
                cmd.append(HexCodec.asciiToHex("CMD"));
                cmd.append("0400");
                // A balance query carries a zero amount.
                amountHex = "000000000000";
                cmd.append(HexCodec.asciiToHex("userId="));
                cmd.append(HexCodec.asciiToHex(userId));
                cmd.append(HexCodec.asciiToHex("&terminalId="));
                cmd.append(HexCodec.asciiToHex(terminalId));
            } else if (transType.equals("01")) {
                String merchantId = json.getString("merId");
                String amount = json.getString("trade_amount");
                String dataVal = json.getString("trade_time");
                String orderNum = json.getString("orderNumber");
                String trans = json.getString("transNumber");
                String merchantName = json.getString("out_merchant_name");
                tradeType = 101;
                cmd.append(HexCodec.asciiToHex("CMD"));
                cmd.append("0500");
                cmd.append(HexCodec.asciiToHex("acqCode="));
                cmd.append(HexCodec.asciiToHex(""));
                cmd.append(HexCodec.asciiToHex("&merId="));
                cmd.append(HexCodec.asciiToHex(merchantId));
                // The hex of merId is cut or zero-padded to 40 characters, the same rule padTo40
                // applies.
                String hexed = HexCodec.asciiToHex(merchantId);
                if (hexed.length() > 40) {
                    paddedMerId = hexed.substring(0, 40);
                } else if (hexed.length() < 40) {
                    StringBuilder pad = new StringBuilder();
                    int r = 40 - hexed.length();
                    while (r-- > 0) {
                        pad.append('0');
                    }
                    paddedMerId = new StringBuilder(String.valueOf(hexed)).append(pad.toString()).toString();
                } else {
                    paddedMerId = hexed;
                }
                this.merchantName = merchantName;
                cmd.append(HexCodec.asciiToHex("&orderAmount="));
                cmd.append(HexCodec.asciiToHex(amount));
                cmd.append(HexCodec.asciiToHex("&orderNumber="));
                cmd.append(HexCodec.asciiToHex(orderNum));
                cmd.append(HexCodec.asciiToHex("&orderTime="));
                cmd.append(HexCodec.asciiToHex(dataVal));
                cmd.append(HexCodec.asciiToHex("&transNumber="));
                cmd.append(HexCodec.asciiToHex(trans));
                cmd.append(HexCodec.asciiToHex("&userId="));
                cmd.append(HexCodec.asciiToHex(userId));
            } else if (transType.equals("04")) {
                String amount = json.getString("trade_amount");
                String transferToCardNo = json.getString("transferInCardNo");
                HexCodec.currentDate();
                HexCodec.currentTime();
                tradeType = 104;
                cmd.append(HexCodec.asciiToHex("CMD"));
                cmd.append("0900");
                cmd.append(HexCodec.asciiToHex("userId="));
                cmd.append(HexCodec.asciiToHex(userId));
                cmd.append(HexCodec.asciiToHex("&terminalId="));
                cmd.append(HexCodec.asciiToHex(terminalId));
                cmd.append(HexCodec.asciiToHex("&transferInCardNo="));
                cmd.append(HexCodec.asciiToHex(transferToCardNo));
                amountHex = String.format("%012d", Integer.valueOf(amount));
            } else {
                return ResultBuilder.build(2, "ERR_PARAMESVALUE");
            }
            // Every trade type shares this tail, including the tinfo block.
            cmd.append(HexCodec.asciiToHex("&rich=true"));
            cmd.append(HexCodec.asciiToHex("&mpaychnl=1604"));
            cmd.append(HexCodec.asciiToHex("&tinfo="));
            // Same TLV list as the processLogin reply, except that field 04 is a fixed string of
            // sixteen '0' characters instead of the reader's value. terminalId again needs at
            // least 8 characters.
            byte[] bizData = HexCodec.fromHex(
                    "01" + String.format("%02X", new Object[]{Integer.valueOf(terminalId.length())}) + HexCodec.asciiToHex(terminalId) +
                    "02" + String.format("%02X", new Object[]{Integer.valueOf(merchantNo.length())}) + HexCodec.asciiToHex(merchantNo) +
                    "03" + String.format("%02X", new Object[]{Integer.valueOf(acquirerId.length())}) + HexCodec.asciiToHex(acquirerId) +
                    "04" + String.format("%02X", new Object[]{Integer.valueOf("0000000000000000".length())}) + HexCodec.asciiToHex("0000000000000000") +
                    "05" + String.format("%02X", new Object[]{Integer.valueOf(issuerId.length())}) + HexCodec.asciiToHex(issuerId) +
                    "06" + String.format("%02X", new Object[]{Integer.valueOf(appId.length())}) + HexCodec.asciiToHex(appId) +
                    "07" + String.format("%02X", new Object[]{Integer.valueOf(terminalId.substring(0, 8).length())}) + HexCodec.asciiToHex(terminalId.substring(0, 8)) +
                    "08" + String.format("%02X", new Object[]{Integer.valueOf(randomData.length() / 2)}) + randomData +
                    "09" + String.format("%02X", new Object[]{Integer.valueOf(macData.length() / 2)}) + macData
            );

            byte[] encryptedData = PayloadEncryptor.encrypt(bizData);
            // The encrypted bytes are turned into a String in the platform charset, URL-encoded as
            // UTF-8 and then hex-encoded into the command.
            byte[] encoded = URLEncoder.encode(new String(encryptedData), "utf-8").getBytes();
            cmd.append(HexCodec.toHex(encoded));
            result = ResultBuilder.build(6, cmd.toString().toUpperCase());
        } catch (Exception e) {
            result = ResultBuilder.build(2, "ERR_PARAMESVALUE");
        }
        return result;
    }

    /**
     * Either order works for the PIN. If it arrives after the 00/01 stage, this call returns the
     * card data. If it arrives first, the PIN is only recorded, and the later 00/01 stage returns
     * the data.
     */
    public String processCardResponse(String apduHex) {
        pinData = apduHex;
        if (cardState == 5) {
            return buildCardResult(buildCardData(responseTags));
        } else {
            pinVerified = true;
            // Acknowledges with kind 2 and the text STR_OK, even though kind 2 carries errors
            // elsewhere.
            return ResultBuilder.build(2, "STR_OK");
        }
    }
}
