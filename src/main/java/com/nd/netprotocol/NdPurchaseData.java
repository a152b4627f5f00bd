package com.nd.netprotocol;

/**
 * 购买权限 (the purchase rights of a resource). Only its result state and message are read (SuperByteNdData).
 */
public class NdPurchaseData extends SuperByteNdData {
    private static final long serialVersionUID = 1L;

    public NdPurchaseData(byte[] data) {
        super(data);
    }
}
