package com.nd.netprotocol;

import com.nd.netprotocol.netreader.NetReader;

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

    /**
     * Reads the response header only: its result state, and its message when it is no success (the
     * answers whose body nothing reads: NdAdData, NdPushData, NdSignData ...). Subclasses that read a
     * body parse it themselves.
     */
    @Override
    protected void parseData(byte[] data) {
        NetReader reader = new NetReader(data);
        boolean ok = reader.headCheck();
        resultState = reader.getResult();
        if (!ok) {
            errMsg = reader.getErrorMsg();
        }
    }

    @Override
    public String toString() {
        return "resultState: " + resultState + ", errMsg: " + errMsg + ", actionId: " + actionId + ", applicationId: "
                + applicationId + ", nextUpdateTimeSpan: " + nextUpdateTimeSpan + "\n";
    }
}
