package com.nd.netprotocol;

import com.nd.netprotocol.netreader.NetReader;

/**
 * 通用应答 (an answer that only tells success or failure). Only its result state and message are read.
 */
public class NdRequiredData extends SuperByteNdData {
    private static final long serialVersionUID = 1L;

    public NdRequiredData(byte[] data) {
        super(data);
    }

    @Override
    protected void parseData(byte[] data) {
        NetReader reader = new NetReader(data);
        boolean ok = reader.headCheck();
        resultState = reader.getResult();
        if (!ok) {
            errMsg = reader.getErrorMsg();
        }
    }
}
