/*
 * Parses a membership-renewal offer from a NetReader response. The response gives an action id, an
 * application id, an update interval, a list of SaleInfo offers (name, value, discount, link) and
 * a status code that takes the STATUS_ values. Reads must follow the order on the wire, with each
 * offer in its own nested record inside the outer record.
 */
package com.nd.netprotocol;

import com.nd.netprotocol.netreader.NetReader;

import java.util.ArrayList;

/**
 * 会员续费数据类
 *
 */
public class NdSaleData extends SuperByteNdData {

    /**
     * 未检查出
     */
    public static final int STATUS_UNCKECK = 0;
    /**
     * 通过检查
     */
    public static final int STATUS_CHECKED = 1;
    /**
     * 失败
     */
    public static final int STATUS_GONE = 2;

    /**
     * Stays null when the header check fails or the result type is 0.
     */
    public ArrayList<SaleInfo> dataList;// 续费活动信息列表
    /**
     * Stays at its default of 0 (STATUS_UNCKECK) when parsing stops early.
     */
    public int status;// 续费活动信息状态0：未检查 1：通过检查 2：失败

    /**
     * 构造
     *
     * @param data 数据
     */
    public NdSaleData(byte[] data) {
        super(data);
    }

    @Override
    protected void parseData(byte[] data) {

        NetReader netReader = new NetReader(data);
        // A failed header check returns before anything is assigned.
        if (!netReader.headCheck()) {
            return;
        }

        int resultType = netReader.readInt();
        // A result type of 0 means there is no body record, so there is nothing more to read.
        if (resultType == 0) {
            return;
        }

        netReader.recordBegin();

        actionId = netReader.readString();
        applicationId = netReader.readString();

        nextUpdateTimeSpan = netReader.readInt();

        // A new list is made on each parse; a count of 0 or less leaves it empty.
        dataList = new ArrayList<SaleInfo>();
        //以下是每一个数据项信息的读取
        int length = netReader.readInt();
        for (int i = 0; i < length; i++) {
            // Each offer is a nested record and needs its own recordBegin/recordEnd pair to keep
            // the reader aligned.
            netReader.recordBegin();

            SaleInfo saleInfo = new SaleInfo();
            saleInfo.name = netReader.readString();// 名
            saleInfo.value = netReader.readString();// 值
            saleInfo.discount = netReader.readString();// 折扣
            saleInfo.href = netReader.readString();// 链接地址

            dataList.add(saleInfo);
            netReader.recordEnd();
        }

        // The status comes after all offers, inside the outer record.
        status = netReader.readInt();// 状态

        netReader.recordEnd();
    }
    /**
     * 续费活动信息
     */
    public static class SaleInfo implements java.io.Serializable {
        private static final long serialVersionUID = 1L;
        public String name;
        public String value;
        public String discount;
        public String href;
    }
}
