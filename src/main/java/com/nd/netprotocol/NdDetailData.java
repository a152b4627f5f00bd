/*
 * Holds the parsed details of one book. parseData reads fields through readFields and passes them
 * to setDataValue. Entry 0 is the result code. On 10000 with at least twelve entries, entries 1 to
 * 11 fill the string fields in order. A shorter list sets resultState to -99, and on other codes
 * entry 1 becomes errMsg.
 */
package com.nd.netprotocol;

import java.util.ArrayList;

public class NdDetailData extends BaseNdData {

    public String imageLocalSrc;
    public String bookname;
    public String avgScore;
    public String author;  //作者
    public String siteName;
    public String booktype;
    public String size;
    public String updateTime;
    public String introduction;
    public String publishername;
    public String errMsg;
    public String panda_coin_string;
    
    public int resultState;
    
    public NdDetailData(byte[] data) {
        super(data);
    }

    @Override
    protected void parseData(byte[] data) {
        parseDetailData(data);
    }

    /**
     * 解析接口(NetReader)，解析结果通过setDataValue回调设置
     */
    private boolean parseDetailData(byte[] data) {
        // The boolean result only reports whether resultState ended as 10000.
        setDataValue(readFields(data, 11));
        return resultState == 10000;
    }
    /**
     * 解析回调接口，用于设置资源库的详情信息
     * @param dataValue
     *          依次为：结果状态,缩略图,书名,平均评分,作者名,站点名,书类型,大小,更新时间,简介,
     *          出版者,熊猫币
     */
    void setDataValue(ArrayList dataValue) {
        // If the list is null or empty, every field keeps its default: null strings and
        // resultState 0.
        if (dataValue != null && dataValue.size() > 0) {
            resultState = Integer.parseInt((String)dataValue.get(0));
            if (resultState == 10000){ //详情返回成功
                // All twelve entries must be present. With eleven, no string field is set and
                // resultState becomes -99, which tells a short reply apart from a server error
                // code.
                if (dataValue.size() >= 12) {
                    imageLocalSrc = (String) dataValue.get(1);
                    bookname = (String) dataValue.get(2);
                    avgScore = (String) dataValue.get(3);
                    author = (String) dataValue.get(4);
                    siteName = (String) dataValue.get(5);
                    booktype = (String) dataValue.get(6);
                    size = (String) dataValue.get(7);
                    updateTime = (String) dataValue.get(8);
                    introduction = (String) dataValue.get(9);
                    publishername = (String)dataValue.get(10);
                    panda_coin_string = (String)dataValue.get(11);
                } else {
                    resultState = -99;                                    
                }
            } else{
                // For a non-success code, entry 1, if present, holds the error message. Otherwise
                // errMsg stays null.
                if (dataValue.size() >= 2) {
                    errMsg = (String) dataValue.get(1);
                }
            }

        }
    }
}
