/*
 * Adds a wallet balance query that selects its own 16-byte name AID directly instead of using the
 * AIDs set through configure. Field 7 returns a fixed label and field 8 runs that query. Fields 1
 * to 6 and 9 go to the shared readField, where 9 falls through to ERR_PARAMESTYPE.
 * processOnlineInit and runScript are forwarded unchanged.
 */
package com.lannenex.card.reader;

import com.lannenex.apdu.IsoDepReader;
import com.lannenex.card.reader.api.CardOperations;

import java.util.HashMap;

public class WalletAppReader extends AbstractCardReader implements CardOperations
{
    private final byte[] walletAid;
    private final byte[] walletFileId;
    private String walletBalance;
    
    public WalletAppReader() {
        byte[] mByte = new byte[16];
        mByte[0] = -96;
        mByte[3] = 6;
        mByte[4] = 50;
        mByte[5] = 77;
        mByte[6] = 79;
        mByte[7] = 84;
        mByte[8] = 46;
        mByte[9] = 67;
        mByte[10] = 80;
        mByte[11] = 84;
        mByte[12] = 73;
        mByte[13] = 67;
        mByte[14] = 48;
        mByte[15] = 50;
        this.walletAid = mByte;
        this.walletFileId = new byte[] { 1, 2, 3, 4, 5, 6 };
    }
    
    @Override
    public String readField(final IsoDepReader reader, final int fieldIndex) {
        String mVals = null;
        switch (fieldIndex) {
            case 7: {
                mVals = "交通部电子钱包应用";
                break;
            }
            case 8: {
                mVals = this.readWalletBalance(reader);
                break;
            }
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 9: {
                mVals = super.readField(reader, fieldIndex);
                break;
            }
            default: {
                // Field 10 (transaction log) is not routed here, so it is rejected even though the
                // shared readField supports it.
                mVals = "ERR_PARAMESTYPE";
                break;
            }
        }
        return mVals;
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
     * Closes, reconnects and selects walletAid by name, then sends a balance command whose
     * parameters differ from the shared readBalance commands. The reply is read as hex and
     * narrowed to int the same way: "00002710" gives "10000". The result is cached in
     * walletBalance.
     */
    public String readWalletBalance(final IsoDepReader reader) {
        reader.close();
        if (!reader.connect()) {
            return "ERR_NFCCONNECT";
        }
        if (reader.selectByName(this.walletAid) != 36864) {
            return "ERR_SELECTAID";
        }
        if (reader.sendHexCommand("805C010204") != 36864) {
            this.walletBalance = "ERR_GETBALANCE";
        }
        else {
            this.walletBalance = String.valueOf((int) Long.parseLong(reader.getResponseText(), 16));
        }
        return this.walletBalance;
    }
}
