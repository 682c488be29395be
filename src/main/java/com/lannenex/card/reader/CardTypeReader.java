/*
 * Configures the shared reader at construction with no name AID, a two-byte fallback id, a
 * two-byte pin command, the second command form and key byte 0. Fields 1, 3, 4, 5, 6 and 10 go to
 * the shared readField. Fields 2 and 7 are cut from the raw file-21 text, after both raw files are
 * loaded. Field 7 turns two decimal type codes into a labelled description through
 * describeCardType.
 */
package com.lannenex.card.reader;

import com.lannenex.apdu.IsoDepReader;
import com.lannenex.card.common.ErrorCodeList;
import com.lannenex.card.reader.api.CardOperations;

import java.util.HashMap;

public class CardTypeReader extends AbstractCardReader implements CardOperations
{
    private final byte[] fallbackAid;
    private final byte[] pinCommand;

    public CardTypeReader() {
        this.fallbackAid = new byte[] { 63, 1 };
        this.pinCommand = new byte[] { 18, 52 };
        this.initialize();
    }
    
    /**
     * Produces "主卡类型:X;子卡类型:Y;原卡类型:Z". For example, (2, 1) gives "主卡类型:优惠卡;子卡类型:学生卡;原卡类型:C卡". An
     * unlisted sub-type under a known main type yields 未知卡 for both the sub and the original type.
     * An unlisted main type yields 未知卡 in all three places.
     */
    private String describeCardType(final int mainType, final int subType) {
        final StringBuilder mBuf = new StringBuilder();
        mBuf.append("主卡类型:");
        switch (mainType) {
            case 0: {
                mBuf.append("普通卡");
                mBuf.append("");
                mBuf.append(";").append("子卡类型:");
                if (subType == 0) {
                    mBuf.append("普通卡");
                    mBuf.append(";原卡类型:K卡");
                    break;
                }
                if (subType == 9) {
                    mBuf.append("异形卡");
                    mBuf.append(";原卡类型:Y卡");
                    break;
                }
                mBuf.append("未知卡;原卡类型:未知卡");
                break;
            }
            case 1: {
                mBuf.append("记名卡");
                mBuf.append(";");
                mBuf.append("子卡类型:");
                if (subType == 0) {
                    mBuf.append("普通卡");
                    mBuf.append(";原卡类型:A卡");
                    break;
                }
                if (subType == 9) {
                    mBuf.append("异形卡");
                    mBuf.append(";原卡类型:Y卡");
                    break;
                }
                mBuf.append("未知卡;原卡类型:未知卡");
                break;
            }
            case 2: {
                mBuf.append("优惠卡");
                mBuf.append(";");
                mBuf.append("子卡类型:");
                if (subType == 0) {
                    mBuf.append("普通卡");
                    mBuf.append(";原卡类型:B卡");
                    break;
                }
                if (subType == 1) {
                    mBuf.append("学生卡");
                    mBuf.append(";原卡类型:C卡");
                    break;
                }
                mBuf.append("未知卡;原卡类型:未知卡");
                break;
            }
            case 3: {
                mBuf.append("低保卡");
                mBuf.append(";");
                mBuf.append("子卡类型:");
                if (subType == 0) {
                    mBuf.append("普通卡");
                    mBuf.append(";原卡类型:D卡");
                    break;
                }
                if (subType == 1) {
                    mBuf.append("学生卡");
                    mBuf.append(";原卡类型:E卡");
                    break;
                }
                mBuf.append("未知卡;原卡类型:未知卡");
                break;
            }
            case 4: {
                mBuf.append("免费卡");
                mBuf.append(";");
                // This case writes a full-width colon after 子卡类型, while the other cases use ':'.
                mBuf.append("子卡类型：");
                if (subType == 0) {
                    mBuf.append("普通卡");
                    mBuf.append(";原卡类型:未知卡");
                    break;
                }
                if (subType == 2) {
                    mBuf.append("残疾卡");
                    mBuf.append(";原卡类型:F卡");
                    break;
                }
                if (subType == 3) {
                    mBuf.append("老人卡");
                    mBuf.append(";原卡类型:H卡");
                    break;
                }
                if (subType == 4) {
                    mBuf.append("军人卡");
                    mBuf.append(";原卡类型:J卡");
                    break;
                }
                if (subType == 5) {
                    mBuf.append("离休干部卡");
                    mBuf.append(";原卡类型:未知卡");
                    break;
                }
                mBuf.append("未知卡;原卡类型:未知卡");
                break;
            }
            case 5: {
                mBuf.append("员工卡");
                mBuf.append(";");
                mBuf.append("子卡类型:");
                if (subType == 0) {
                    mBuf.append("普通卡");
                    mBuf.append(";原卡类型:G卡");
                    break;
                }
                if (subType == 5) {
                    mBuf.append("司机卡");
                    mBuf.append(";原卡类型:未知卡");
                    break;
                }
                if (subType == 6) {
                    mBuf.append("临时卡");
                    mBuf.append(";原卡类型:未知卡");
                    break;
                }
                mBuf.append("未知卡;原卡类型:未知卡");
                break;
            }
            default: {
                mBuf.append("未知卡");
                mBuf.append(";");
                mBuf.append("子卡类型:未知卡");
                mBuf.append(";原卡类型:未知卡");
                break;
            }
        }
        return mBuf.toString();
    }
    
    @Override
    public String readField(final IsoDepReader reader, final int fieldIndex) {
        // These fields come straight from the shared cache or from card queries; only 2 and 7 are
        // derived here.
        if (fieldIndex == 1 || fieldIndex == 10 || fieldIndex == 3 || fieldIndex == 5 || fieldIndex == 4 || fieldIndex == 6) {
            return super.readField(reader, fieldIndex);
        }
        // The super call is made only to populate the raw files through readCardInfo, and its
        // return value is ignored. Because the shared reload checks only file15Part1, a bad file
        // 22 with a good file 21 is not re-read and is reported below.
        if (this.getFile15Raw() == null || ErrorCodeList.codes.contains(this.getFile15Raw()) || this.getFile16Raw() == null || ErrorCodeList.codes.contains(this.getFile16Raw())) {
            super.readField(reader, 2);
        }
        final String file15 = this.getFile15Raw();
        final String file16 = this.getFile16Raw();
        // When both raw files hold error markers, the file-21 marker is returned.
        if (ErrorCodeList.codes.contains(file15) || ErrorCodeList.codes.contains(file16)) {
            return ErrorCodeList.codes.contains(file15) ? file15 : file16;
        }
        String cardType = null;
        switch (fieldIndex) {
            case 2: {
                cardType = file15.substring(32, 40);
                break;
            }
            case 7: {
                final int mTyp = 56;
                // Chars 56-58 and 58-60 of the 60-character file 21 are parsed as decimal, so
                // "0201" gives main type 2 and sub-type 1. Hex digits such as "0A" throw
                // NumberFormatException.
                cardType = this.describeCardType(Integer.valueOf(file15.substring(mTyp, mTyp + 2)), Integer.valueOf(file15.substring(mTyp + 2, mTyp + 2 + 2)));
                break;
            }
            default: {
                cardType = "ERR_PARAMESTYPE";
                break;
            }
        }
        return cardType;
    }
    
    @Override
    public HashMap<String, String> processOnlineInit(final IsoDepReader reader, final String mParam) {
        return super.processOnlineInit(reader, mParam);
    }
    
    @Override
    public HashMap<String, String> runScript(final IsoDepReader mCRs, final String mScript) {
        return super.runScript(mCRs, mScript);
    }
    
    /**
     * Calling it again re-applies the same configuration and clears the shared cache, forcing a
     * fresh card read.
     */
    public void initialize() {
        super.configure(null, this.fallbackAid, this.pinCommand, true, (byte)0);
    }
}
