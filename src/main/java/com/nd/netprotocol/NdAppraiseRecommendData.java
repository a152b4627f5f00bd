package com.nd.netprotocol;

import com.nd.netprotocol.netreader.NetReader;

/**
 * 书籍鉴定推荐 (books recommended by the appraisal). Only its result state and message are read.
 */
public class NdAppraiseRecommendData extends SuperByteNdData {
    private static final long serialVersionUID = 1L;

    public NdAppraiseRecommendData(byte[] data) {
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
