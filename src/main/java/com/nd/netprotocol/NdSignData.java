package com.nd.netprotocol;

import com.nd.netprotocol.netreader.NetReader;

/**
 * 签到结果 (the answer of the daily check-in). Only its result state and message are read.
 */
public class NdSignData extends SuperByteNdData {
    private static final long serialVersionUID = 1L;

    public NdSignData(byte[] data) {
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
