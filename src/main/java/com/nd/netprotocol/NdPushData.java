package com.nd.netprotocol;

import com.nd.netprotocol.netreader.NetReader;

/**
 * 推送数据 (the data of a push message). Only its result state and message are read.
 */
public class NdPushData extends SuperByteNdData {
    private static final long serialVersionUID = 1L;

    public NdPushData(byte[] data) {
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
