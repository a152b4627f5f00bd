package com.nd.netprotocol;

/**
 * 通用应答 (an answer that only tells success or failure). Only its result state and message are read (SuperByteNdData).
 */
public class NdRequiredData extends SuperByteNdData {
    private static final long serialVersionUID = 1L;

    public NdRequiredData(byte[] data) {
        super(data);
    }
}
