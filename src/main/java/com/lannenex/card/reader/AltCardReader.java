/*
 * Exposes the shared card reader through CardOperations and changes only field 2: when the value
 * is not an error marker, it drops the first four hex characters. Every other field,
 * processOnlineInit and runScript go to AbstractCardReader unchanged.
 */
package com.lannenex.card.reader;

import com.lannenex.apdu.IsoDepReader;
import com.lannenex.card.common.ErrorCodeList;
import com.lannenex.card.reader.api.CardOperations;

import java.util.HashMap;

public class AltCardReader extends AbstractCardReader implements CardOperations
{
    private final byte[] aid;
    private final byte[] scratchBuffer;
    
    public AltCardReader() {
        this.aid = new byte[] { 86, 66, 85, 83, 67, 65, 82, 68 };
        this.scratchBuffer = new byte[3];
    }
    
    @Override
    public String readField(final IsoDepReader reader, final int fieldIndex) {
        String mVals = null;
        if (fieldIndex == 2) {
            mVals = super.readField(reader, fieldIndex);
            if (!ErrorCodeList.codes.contains(mVals)) {
                mVals = mVals.substring(4);
            }
        }
        else {
            mVals = super.readField(reader, fieldIndex);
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
}
