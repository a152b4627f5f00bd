package com.nd.netprotocol;

import com.nd.netprotocol.netreader.NetReader;

/**
 * 签到详情 (the daily check-in record). Only its result state and message are read.
 */
public class NdSignDetailData extends SuperByteNdData {
    private static final long serialVersionUID = 1L;

    public NdSignDetailData(byte[] data) {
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
