package com.nd.netprotocol;

/**
 * 推送数据 (the data of a push message). Only its result state and message are read (SuperByteNdData).
 */
public class NdPushData extends SuperByteNdData {
    private static final long serialVersionUID = 1L;

    public NdPushData(byte[] data) {
        super(data);
    }
}
