package com.nd.netprotocol;

/**
 * 广告数据 (the ads of the start page). Only its result state and message are read (SuperByteNdData).
 */
public class NdAdData extends SuperByteNdData {
    private static final long serialVersionUID = 1L;

    public NdAdData(byte[] data) {
        super(data);
    }
}
