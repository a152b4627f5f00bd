package com.nd.netprotocol;

/**
 * Base of the data objects read from the binary protocol through NetReader: the fields every
 * response header and body start with.
 */
public abstract class SuperByteNdData extends BaseNdData {
    private static final long serialVersionUID = 1L;

    public String actionId;
    public String applicationId;
    public int nextUpdateTimeSpan;
    /** The trailing form info string of the response. */
    public String formInfo;

    public SuperByteNdData(byte[] data) {
        super(data);
    }

    @Override
    public String toString() {
        return "resultState: " + resultState + ", errMsg: " + errMsg + ", actionId: " + actionId + ", applicationId: "
                + applicationId + ", nextUpdateTimeSpan: " + nextUpdateTimeSpan + "\n";
    }
}
