/*
 * Reads a contactless card through an IsoDepReader and reports every result as a string, with
 * failures returned as "ERR_..." codes rather than thrown. A subclass first calls configure to set
 * the name AID or fallback id, the raw pin command, the command form and the key byte; configure
 * also clears the cached file data. readField then loads files 21 and 22 once through
 * readCardInfo, keeps hex slices of them in fields, and serves later requests from that cache.
 * readCardInfo, readBalance and readTransactionLog close and reconnect the reader before
 * selecting. processOnlineInit and runScript work on the current connection.
 */
package com.lannenex.card.reader;

import com.lannenex.apdu.IsoDepReader;
import com.lannenex.card.common.ErrorCodeList;
import com.lannenex.card.common.ResultBuilder;
import com.lannenex.card.util.HexCodec;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public abstract class AbstractCardReader
{
    /**
     * Status word for success; the methods below compare against the literal 36864, which is this
     * same value.
     */
    protected final int SW_SUCCESS = 0x9000;
    /**
     * Name AID; when it is non-null, selectApplication uses it ahead of fallbackAidBytes.
     */
    private byte[] aidBytes;
    /**
     * A complete raw command, sent as-is before the init command and before the log read; null
     * skips the verification step.
     */
    private byte[] pinBytes;
    private String balance;
    /**
     * Single byte placed straight after the Lc in the init command built by sendInitCommand.
     */
    private byte keyIndex;
    /**
     * Picks P1 02 instead of 01 in the init command, and picks which balance command readField
     * case 1 sends.
     */
    private boolean useSecondForm;
    /**
     * Data part of the last init command (everything after CLA, INS, P1, P2 and Lc);
     * processOnlineInit prefixes it to the card's reply.
     */
    private String lastApdu;
    private byte[] fallbackAidBytes;
    /**
     * Cached card data: each of these holds either a hex slice of file 21 or 22 or an error marker
     * from ErrorCodeList. configure resets them all to null so that the next readField reloads.
     */
    private String file15Raw;
    private String file16Raw;
    private String file15Part1;
    private String file15Part2;
    private String file16Head;
    private String file16Tail;
    private String file16Body;
    private String file16Middle;
    
    /**
     * Expects at least 46 hex characters, otherwise substring throws. It writes "label:value|"
     * pairs in a fixed order: chars 0-4 give the sequence, converted from hex to decimal (for
     * example "000A" becomes "10"); 4-10 the overdraft limit and 10-18 the amount, both converted
     * through HexCodec.toDecimal; 18-20 a type code; 20-32 the terminal number, 32-40 the date and
     * 40-46 the time, all copied verbatim.
     */
    private Object parseTransactionRecord(final String mRecord) {
        final StringBuilder mBuf = new StringBuilder();
        mBuf.append("交易序号").append(':').append(String.valueOf(Integer.valueOf(mRecord.substring(0, 4), 16))).append('|');
        mBuf.append("透支限额").append(':').append(HexCodec.toDecimal(mRecord.substring(4, 10), 16)).append('|');
        mBuf.append("交易金额").append(':').append(HexCodec.toDecimal(mRecord.substring(10, 18), 16)).append('|');
        mBuf.append("交易类型").append(':');
        // Type codes "01" to "09" each map to a fixed description; any other code, including
        // lowercase variants, maps to 未知.
        if (mRecord.substring(18, 20).equals("01")) {
            mBuf.append("电子存折圈存");
        }
        else if (mRecord.substring(18, 20).equals("02")) {
            mBuf.append("电子钱包圈存");
        }
        else if (mRecord.substring(18, 20).equals("03")) {
            mBuf.append("圈提");
        }
        else if (mRecord.substring(18, 20).equals("04")) {
            mBuf.append("电子存折取款");
        }
        else if (mRecord.substring(18, 20).equals("05")) {
            mBuf.append("电子存折消费");
        }
        else if (mRecord.substring(18, 20).equals("06")) {
            mBuf.append("电子钱包消费");
        }
        else if (mRecord.substring(18, 20).equals("07")) {
            mBuf.append("修改透支限额");
        }
        else if (mRecord.substring(18, 20).equals("08")) {
            mBuf.append("信用消费");
        }
        else if (mRecord.substring(18, 20).equals("09")) {
            mBuf.append("复合消费");
        }
        else {
            mBuf.append("未知");
        }
        mBuf.append('|');
        mBuf.append("终端机编号").append(':').append(mRecord.substring(20, 32)).append('|');
        mBuf.append("交易日期").append(':').append(mRecord.substring(32, 40)).append('|');
        mBuf.append("交易时间").append(':').append(mRecord.substring(40, 46)).append('|');
        return mBuf.toString();
    }
    
    /**
     * Neither id is configured in this case, so no command reaches the card; callers see a
     * non-success status and report ERR_SELECTAID.
     */
    private int selectApplication(final IsoDepReader reader) {
        if (this.aidBytes != null) {
            return reader.selectByName(this.aidBytes);
        }
        if (this.fallbackAidBytes != null) {
            return reader.select(this.fallbackAidBytes);
        }
        // 0x6A82: file or application not found
        return 27266;
    }
    
    /**
     * Example with useSecondForm false, mByte 0x01, mNumber 100 and m "112233445566": the command
     * is "805000" + "01" + "0B" + "01" + "00000064" + m. Lc is fixed at 0B (11 bytes), which
     * covers one key byte, four amount bytes and six bytes of m, so m is expected to be 12 hex
     * digits. A negative mNumber formats as its two's complement, so -1 becomes FFFFFFFF.
     */
    protected int sendInitCommand(final IsoDepReader reader, final String m, final int mNumber, final byte mByte) {
        final StringBuilder mBuilder = new StringBuilder();
        mBuilder.append("805000");
        if (this.useSecondForm) {
            mBuilder.append("02");
        }
        else {
            mBuilder.append("01");
        }
        mBuilder.append("0B");
        mBuilder.append(HexCodec.toHex(new byte[] { mByte }));
        mBuilder.append(String.format("%08X", mNumber));
        mBuilder.append(m);
        // Dropping the first 10 hex characters removes the 5 header bytes. In the example above
        // this leaves "0100000064112233445566".
        this.lastApdu = mBuilder.toString().substring(10);
        return reader.sendHexCommand(mBuilder.toString());
    }
    
    protected String getFile15Raw() {
        return this.file15Raw;
    }
    
    /**
     * After a successful select, this always returns "STR_OK", even when a file read fails.
     * Per-file outcomes are recorded only in the cached fields, so callers must check those fields
     * against ErrorCodeList. A connect or select failure writes the same marker into both raw
     * fields and returns that marker.
     */
    protected String readCardInfo(final IsoDepReader reader) {
        reader.close();
        if (!reader.connect()) {
            return this.file15Raw = (this.file16Raw = "ERR_NFCCONNECT");
        }
        if (this.selectApplication(reader) != 36864) {
            return this.file15Raw = (this.file16Raw = "ERR_SELECTAID");
        }
        this.file15Raw = "ERR_READBINARY15";
        this.file16Raw = "ERR_READBINARY16";
        // The two files are read independently: a failure on file 21 still lets file 22 be read
        // and cached.
        if (reader.readBinary(21) != 36864) {
            this.file15Raw = "ERR_READBINARY15";
            this.file15Part1 = (this.file15Part2 = "ERR_READBINARY15");
        }
        else {
            final String mData15 = reader.getResponseText();
            this.file15Raw = mData15;
            // The length check is on hex text, so 60 characters means 30 bytes. Part1 takes chars
            // 20-40 and Part2 takes chars 40-56; the rest is not split out.
            if (mData15.length() != 60) {
                this.file15Part1 = "ERR_15FILEDATA";
                this.file15Part2 = "ERR_15FILEDATA";
            }
            else {
                this.file15Part1 = mData15.substring(20, 40);
                this.file15Part2 = mData15.substring(40, 56);
            }
        }
        if (reader.readBinary(22) != 36864) {
            this.file16Raw = "ERR_READBINARY16";
            this.file16Head = (this.file16Middle = (this.file16Body = (this.file16Tail = "ERR_READBINARY16")));
        }
        else {
            final String mData16 = reader.getResponseText();
            this.file16Raw = mData16;
            // 110 hex characters means 55 bytes. Head is chars 0-2, middle 4-44, body 44-108 and
            // tail 108-110; chars 2-4 are not kept.
            if (mData16.length() != 110) {
                this.file16Head = (this.file16Tail = (this.file16Body = (this.file16Middle = "ERR_16FILEDATA")));
            }
            else {
                this.file16Head = mData16.substring(0, 2);
                this.file16Tail = mData16.substring(108, 110);
                this.file16Body = mData16.substring(44, 108);
                this.file16Middle = mData16.substring(4, 44);
            }
        }
        return "STR_OK";
    }
    
    /**
     * The reload test looks only at file15Part1. If file 21 loaded but file 22 failed, the cached
     * file-22 markers are returned without a retry.
     */
    protected String readField(final IsoDepReader reader, final int fieldIndex) {
        String result;
        if (this.file15Part1 == null || ErrorCodeList.codes.contains(this.file15Part1)) {
            result = this.readCardInfo(reader);
            // This is a reference comparison; it holds because readCardInfo returns the interned
            // literal "STR_OK", so that return value must stay a literal.
            if (result != "STR_OK") {
                reader.close();
                return result;
            }
        }
        switch (fieldIndex) {
            case 1: {
                reader.close();
                // Reconnects and queries the card rather than using the cache; the command form
                // follows useSecondForm.
                result = this.readBalance(reader, this.useSecondForm);
                break;
            }
            case 2: {
                result = this.file15Part1;
                break;
            }
            case 3: {
                result = this.file15Part2;
                break;
            }
            case 4: {
                result = this.file16Tail;
                break;
            }
            case 5: {
                if (ErrorCodeList.codes.contains(this.file16Body)) {
                    result = this.file16Body;
                    break;
                }
                // Hex is turned into bytes and then decoded with the platform default charset,
                // unlike case 6, which decodes as GBK.
                result = new String(HexCodec.fromHex(this.file16Body));
                break;
            }
            case 6: {
                if (ErrorCodeList.codes.contains(this.file16Middle)) {
                    result = this.file16Middle;
                    break;
                }
                final byte[] middleBytes = HexCodec.fromHex(this.file16Middle);
                try {
                    result = new String(middleBytes, "GBK");
                    break;
                }
                catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    result = "ERR_NOTAG";
                    break;
                }
            }
            case 10: {
                reader.close();
                result = this.readTransactionLog(reader);
                break;
            }
            default: {
                result = "ERR_PARAMESTYPE";
                break;
            }
        }
        return result;
    }
    
    /**
     * The reply is read as hex, parsed as a long and then narrowed to int. For example "000003E8"
     * gives "1000", and "FFFFFFFF" wraps to "-1". The result is also stored in balance.
     */
    protected String readBalance(final IsoDepReader reader, final boolean secondForm) {
        reader.close();
        if (!reader.connect()) {
            return "ERR_NFCCONNECT";
        }
        if (this.selectApplication(reader) != 36864) {
            return "ERR_SELECTAID";
        }
        int sw;
        if (secondForm) {
            sw = reader.sendHexCommand("805C000204");
        }
        else {
            sw = reader.sendHexCommand("805C000104");
        }
        if (sw != 36864) {
            this.balance = "ERR_GETBALANCE";
        }
        else {
            this.balance = String.valueOf((int) Long.parseLong(reader.getResponseText(), 16));
        }
        return this.balance;
    }
    
    /**
     * Expects "11&<initData>&<decimal amount>". Fewer than three '&'-separated parts, or a first
     * part other than "11", returns ERR_PARAMESVALUE. A non-decimal amount throws
     * NumberFormatException.
     */
    protected HashMap<String, String> processOnlineInit(final IsoDepReader reader, final String mParame) {
        HashMap<String, String> result = new HashMap<String, String>();
        final String[] mParams = mParame.split("&");
        if (mParams.length < 3) {
            return ResultBuilder.errorResult("ERR_PARAMESVALUE");
        }
        if (mParams[0].equals("11")) {
            final String initData = mParams[1];
            final int amount = Integer.valueOf(mParams[2]);
            // Order is select, then the optional pin command, then the init command; each failure
            // closes the reader and reports its own code. On success the reader is left open, so
            // runScript can follow on the same connection.
            if (selectApplication(reader) != 36864) {
                reader.close();
                result = ResultBuilder.errorResult("ERR_SELECTAID");
            }
            else if (this.pinBytes != null && reader.sendCommand(this.pinBytes) != 36864) {
                reader.close();
                result = ResultBuilder.errorResult("ERR_VERIFYPIN");
            }
            else if (this.sendInitCommand(reader, initData, amount, this.keyIndex) != 36864) {
                reader.close();
                result = ResultBuilder.errorResult("ERR_INITFORONLINE");
            }
            else {
                final String initResponse = this.lastApdu + reader.getResponseText();
                result.put("ResultCode", "STR_OK");
                result.put("ResultInitResponse", initResponse);
            }
        }
        else {
            result = ResultBuilder.errorResult("ERR_PARAMESVALUE");
        }
        return result;
    }
    
    /**
     * Clears every cached file field and balance, so the next readField call goes back to the
     * card; mByte becomes the raw pin command.
     */
    protected void configure(final byte[] aid, final byte[] fallbackAid, final byte[] mByte, final boolean mBoolean, final byte keyIndex) {
        this.balance = null;
        this.file15Part1 = null;
        this.file15Part2 = null;
        this.file16Tail = null;
        this.file16Body = null;
        this.file16Middle = null;
        this.file16Head = null;
        this.file15Raw = null;
        this.file16Raw = null;
        this.aidBytes = aid;
        this.pinBytes = mByte;
        this.useSecondForm = mBoolean;
        this.keyIndex = keyIndex;
        this.fallbackAidBytes = fallbackAid;
    }
    
    protected String getFile16Raw() {
        return this.file16Raw;
    }
    
    /**
     * Reads records 1 to 10 of file 24 and appends each one parsed, followed by '&'. It stops at
     * the first non-success status and returns what it has so far. Two readable records give
     * "rec1&rec2&"; a failure on record 1 gives an empty string.
     */
    protected String readTransactionLog(final IsoDepReader nfcse) {
        final StringBuilder mBuilder = new StringBuilder();
        nfcse.close();
        if (!nfcse.connect()) {
            return "ERR_NFCCONNECT";
        }
        if (this.selectApplication(nfcse) != 36864) {
            return "ERR_SELECTAID";
        }
        if (this.pinBytes != null) {
            final int sw = nfcse.sendCommand(this.pinBytes);
            if (sw != 36864) {
                return "ERR_VERIFYPIN";
            }
        }
        for (int mCount = 1; mCount < 11; ++mCount) {
            if (nfcse.readRecord(24, mCount) != 36864) {
                return mBuilder.toString();
            }
            final String mRecord = nfcse.getResponseText();
            mBuilder.append(this.parseTransactionRecord(mRecord));
            mBuilder.append('&');
        }
        return mBuilder.toString();
    }
    
    /**
     * mDatas must be exactly 22 hex characters, the 11 bytes declared by Lc 0B. The command goes
     * to the current connection without a select, and every path closes the reader afterwards.
     */
    protected HashMap<String, String> runScript(final IsoDepReader nfcse, final String mDatas) {
        HashMap<String, String> result = null;
        if (mDatas.length() != 22) {
            nfcse.close();
            result = ResultBuilder.errorResult("ERR_SCRIPTPUT");
            return result;
        }
        final int sw = nfcse.sendHexCommand("805200000B" + mDatas);
        if (sw != 36864) {
            nfcse.close();
            result = ResultBuilder.errorResult("ERR_SCRIPTPUT");
            return result;
        }
        result = new HashMap<String, String>();
        result.put("ResultCode", "STR_OK");
        nfcse.close();
        return result;
    }
}
