package com.nd.netprotocol;

/**
 * 书籍鉴定推荐 (books recommended by the appraisal). Only its result state and message are read (SuperByteNdData).
 */
public class NdAppraiseRecommendData extends SuperByteNdData {
    private static final long serialVersionUID = 1L;

    public NdAppraiseRecommendData(byte[] data) {
        super(data);
    }
}
