package com.nd.netprotocol;

import com.nd.netprotocol.netreader.NetReader;

/**
 * 广告数据 (the ads of the start page). Only its result state and message are read.
 */
public class NdAdData extends SuperByteNdData {
    private static final long serialVersionUID = 1L;

    public NdAdData(byte[] data) {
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
