/*
 * Holds a parsed page of comments. parseData sends the raw bytes to readLists. The first list
 * fills the status and paging fields, and each later list becomes one CommentData in dataList.
 * resultState 10000 means success. A short status list changes it to -99, and on other codes the
 * second entry is kept as errMsg.
 */
package com.nd.netprotocol;

import com.nd.android.pandareaderlib.util.AppLogger;

import java.util.ArrayList;

/**
 * 评论信息
 */
public class NdCommentData extends BaseNdData{
    /**
     * These four paging values are set only when resultState is 10000 and the status list has at
     * least five entries. Otherwise they stay 0.
     */
    public int recordNum;
    public int pageSize;
    public int pageIndex;
    public int pageNum;
    
    public String errMsg;
    public int resultState;
    
    /**
     * One comment row. The two image fields are null when the row has fewer than eight entries.
     */
    public class CommentData 
    {
        public String userId = null;
        public String nickName = null;
        public String nickImgSrc = null;
        public String content = null;
        public String addTime = null;
        public String coin = null;
        public String vipImgSrc;
        public String heroImgSrc;
        public CommentData(String userid, String nickName,
                String nickimgsrc, String content,
                String addtime, String coin,String vipImgSrc, String heroImgSrc)
        {
            this.userId = userid;
            this.nickName = nickName;
            this.nickImgSrc = nickimgsrc;
            this.content = content;
            this.addTime = addtime;
            this.coin = coin;
            this.vipImgSrc = vipImgSrc;
            this.heroImgSrc = heroImgSrc;
        }
    }
    
    /**
     * dataList is created lazily by the first non-empty row, so it stays null when no rows arrive.
     */
    private ArrayList dataList;

    public NdCommentData(byte[] data) {
        super(data);
    }

    @Override
    protected void parseData(byte[] data) {
        parseCommentData(data);
    }

    /**
     * 解析接口(NetReader)，不需要设置返回值，本地请通过setDetailData、setPageInfo方法添加数据,由系统调用
     * 
     * @param data
     */
    private boolean parseCommentData(byte[] data) {
        // lists.get(0) is the status and paging list. Every later list is handled as one comment
        // row, in order.
        ArrayList<ArrayList<String>> lists = readLists(data, 4);
        setPageInfo(lists.get(0));
        for (int i = 1; i < lists.size(); i++) {
            setDetailData(lists.get(i));
        }
        return resultState == 10000;
    }

    /**
     * 解析回调接口，用于设置评论列表中的评论信息
     * 
     * @param list
     *            依次为：用户id,昵称，头像Url，评论内容，评论时间，金币,vipImgSrc,
     *            heroImgSrc
     */
    void setDetailData(ArrayList list) {
        // Null or empty rows are skipped. A row with fewer than six entries throws
        // IndexOutOfBoundsException from the get calls below.
        if (list != null && list.size() > 0) {
            if (dataList == null) {
                dataList = new ArrayList();
            }
            String userId = (String) list.get(0);
            String nickName = (String) list.get(1);
            String nickImgUrl = (String) list.get(2);
            String content = (String) list.get(3);
            String addTime = (String) list.get(4);
            String coin = (String) list.get(5);
            String vipImgSrc = null;
            // Entries 6 and 7 are optional. If one is missing, the exception is logged and the
            // field stays null, so a six-entry row still makes a CommentData.
            try {
                vipImgSrc = (String) list.get(6);
            } catch (Exception e) {
              AppLogger.error(e);
            }
            String heroImgSrc = null;
            try {
                heroImgSrc = (String) list.get(7);
            } catch (Exception e) {
              AppLogger.error(e);
            }
            CommentData data = new CommentData(userId, nickName,
                    nickImgUrl, content, addTime,coin, vipImgSrc, heroImgSrc);
            dataList.add(data);
        }
    }

    /**
     * 解析回调接口，用于设置评论接口的返回值信息
     * 
     */
    void setPageInfo(ArrayList list) {
        if (list != null && list.size() > 0) {
            // A non-numeric status string throws NumberFormatException from parseInt.
            resultState = Integer.parseInt((String) list.get(0));
            if (resultState == 10000) { // 评论返回成功
                // For example, ["10000","35","10","1","4"] sets recordNum 35, pageSize 10,
                // pageIndex 1 and pageNum 4. With ["10000"] alone, resultState becomes -99.
                if (list.size() >= 5) {
                    recordNum = Integer.parseInt((String) list.get(1));
                    pageSize = Integer.parseInt((String) list.get(2));
                    pageIndex = Integer.parseInt((String) list.get(3));
                    pageNum = Integer.parseInt((String) list.get(4));
                } else {
                    resultState = -99;
                }
            } else {
                if (list.size() >= 2) {
                    errMsg = (String) list.get(1);
                }
            }
        }
    }

    /**
     * 获取评论列表的内容列表
     * 
     * @return ArrayList<CommentData>列表
     */
    public ArrayList getCommentData() {
        // Returns null when no comment rows were parsed. Items are CommentData.
        return dataList;
    }
}
