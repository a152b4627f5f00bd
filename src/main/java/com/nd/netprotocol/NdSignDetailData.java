package com.nd.netprotocol;

/**
 * 签到详情 (the daily check-in record). Only its result state and message are read (SuperByteNdData).
 */
public class NdSignDetailData extends SuperByteNdData {
    private static final long serialVersionUID = 1L;

    public NdSignDetailData(byte[] data) {
        super(data);
    }
}
