package com.nd.netprotocol;

/**
 * 签到结果 (the answer of the daily check-in). Only its result state and message are read (SuperByteNdData).
 */
public class NdSignData extends SuperByteNdData {
    private static final long serialVersionUID = 1L;

    public NdSignData(byte[] data) {
        super(data);
    }
}
