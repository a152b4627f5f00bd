/*
 * Parses the answer to a book recognition request: once the header check passes, a flag above zero
 * means one record follows with the book id, name and resource type; otherwise those fields stay
 * null or 0.
 */
package com.nd.netprotocol;

import com.nd.netprotocol.netreader.NetReader;

/**
 * 书籍鉴定结果: the book the service recognised in a local file.
 */
public class NdBookInfoData extends SuperByteNdData {
    private static final long serialVersionUID = 1L;

    public String bookId;
    public String bookName;
    public int resType;

    public NdBookInfoData(byte[] data) {
        super(data);
    }

    @Override
    protected void parseData(byte[] data) {
        NetReader reader = new NetReader(data);
        if (reader.headCheck()) {
            resultState = reader.getResult();
            if (reader.readInt() > 0) {
                reader.recordBegin();
                bookId = reader.readString();
                bookName = reader.readString();
                resType = reader.readInt();
                reader.recordEnd();
            }
        } else {
            // On a failed check only the header's result and message are kept.
            resultState = reader.getResult();
            errMsg = reader.getErrorMsg();
        }
    }
}
