package com.nd.netprotocol;

import com.nd.netprotocol.netreader.NetReader;

/**
 * 购买权限 (the purchase rights of a resource). Only its result state and message are read.
 */
public class NdPurchaseData extends SuperByteNdData {
    private static final long serialVersionUID = 1L;

    public NdPurchaseData(byte[] data) {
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
