/*
 * Reads the offered plug-ins from a binary response: after a passing header, a flag above zero
 * opens an outer record holding a count and that many inner records of type, name and link. The
 * no-argument constructor builds an object whose list stays null until setDataList fills it.
 */
package com.nd.netprotocol;

import com.nd.netprotocol.netreader.NetReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 扩展中心数据: the plug-ins (PDF reader, listening, fonts ...) the service offers.
 */
public class NdPlugInData extends SuperByteNdData {
    private static final long serialVersionUID = 1L;

    private List<PlugInData> dataList;

    /** An empty list that NdDataHelper fills from the plug-in center. */
    public NdPlugInData() {
        super(null);
    }

    public NdPlugInData(byte[] data) {
        super(data);
    }

    @Override
    protected void parseData(byte[] data) {
        // The no-argument constructor passes null, so nothing is parsed.
        if (data == null) {
            return;
        }
        NetReader reader = new NetReader(data);
        boolean ok = reader.headCheck();
        resultState = reader.getResult();
        if (!ok) {
            errMsg = reader.getErrorMsg();
        } else if (reader.readInt() > 0) {
            reader.recordBegin();
            int count = reader.readInt();
            // Created only when the flag is positive, so getDataList can return null.
            dataList = new ArrayList<PlugInData>();
            for (int i = 0; i < count; i++) {
                // Each item is its own record, so recordEnd skips any fields past these three; a
                // count above the records present gives items with 0 and empty strings, because
                // reads past the outer record's end return those.
                reader.recordBegin();
                PlugInData item = new PlugInData();
                item.type = reader.readInt();
                item.name = reader.readString();
                item.href = reader.readString();
                dataList.add(item);
                reader.recordEnd();
            }
            reader.recordEnd();
        }
    }

    public void setResultState(int resultState) {
        this.resultState = resultState;
    }

    public List<PlugInData> getDataList() {
        return dataList;
    }

    public void setDataList(List<PlugInData> dataList) {
        this.dataList = dataList;
    }

    /** One plug-in: its kind (1 PDF, 3 listening), name and download link. */
    public static class PlugInData implements java.io.Serializable {
        private static final long serialVersionUID = 1L;
        public int type;
        public String name;
        public String href;

        public int getType() {
            return type;
        }
    }
}
