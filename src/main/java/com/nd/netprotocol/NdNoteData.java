/*
 * Holds a parsed page of user notes. parseData splits the bytes with readLists. The first list
 * goes to setMasterList for the result code and paging, and each later list goes to setDetailList,
 * which turns it into a NoteData in detailDataList. Result code 10000 means success, -99 marks a
 * short success header, and for other codes entry 1 becomes errMsg. Unlike the comment and reward
 * rows, several note entries are parsed as numbers.
 */
package com.nd.netprotocol;

import com.nd.android.pandareaderlib.util.AppLogger;

import java.util.ArrayList;

public class NdNoteData extends BaseNdData {
    /**
     * These paging fields are filled only by a successful header with five or more entries.
     * Otherwise they stay 0.
     */
    public int recordNum;
    public int pageSize;
    public int pageIndex;
    public int pageNum;
    
    public String errMsg;
    public int resultState;
    
    /**
     * One note row. The numeric ids are parsed from strings, and the two image fields may be null.
     */
    public class NoteData {
        public long noteId = 0;
        public long resId = 0;
        public int resType = 0;
        public long userId = 0;
        public String accountName = null;
        public String content = null;
        public String addTime = null;
        public int platForm = 0;
        public String nickName = null;
        public String nickImgUrl = null;
        public String vipImgSrc; 
        public String heroImgSrc;

       
        
        /**
         * Leaves every field at its default value: 0 for numbers and null for strings.
         */
        public NoteData()
        {
            
        }
        
        public NoteData(long noteid, long resid, int resType, long userid, String accountname, 
                String content , String addtime, int platform , String nickName , String nickimgUrl
                ,String vipImgSrc, String heroImgSrc)
        {
            this.noteId = noteid;
            this.resId = resid;
            this.resType = resType;
            this.userId = userid;
            this.accountName = accountname;
            this.content = content;
            this.addTime = addtime;
            this.platForm = platform;
            this.nickName = nickName;
            this.nickImgUrl = nickimgUrl;
            this.vipImgSrc = vipImgSrc;
            this.heroImgSrc = heroImgSrc;
        }
        
    }
    
    /**
     * detailDataList is created by the first non-empty row, so it stays null when the reply has no
     * note rows.
     */
    private ArrayList detailDataList;

    public NdNoteData(byte[] data) {
        super(data);
    }

    @Override
    protected void parseData(byte[] data) {
        parseNoteData(data);
    }

    /**
     * 解析接口(NetReader)，不需要设置返回值，本地请通过setDetailList、setMasterList方法添加数据,由系统调用
     * @param data
     */
    private boolean parseNoteData(byte[] data) {
        // Index 0 is the header. Indexes 1 onward are the note rows, handled in order.
        ArrayList<ArrayList<String>> lists = readLists(data, 4);
        setMasterList(lists.get(0));
        for (int i = 1; i < lists.size(); i++) {
            setDetailList(lists.get(i));
        }
        return resultState == 10000;
    }

    /**
     * 解析回调接口，用于设置用户笔记信息
     * 
     * @param list  
     * 依次为：笔记id，资源id，资源类型，用户id，帐号名，内容，添加时间，平台，昵称，头像Url，vipImgSrc，heroImgSrc
     */
    void setDetailList(ArrayList list) {
        // Null or empty rows are ignored. Entries 0 to 9 are required, and a shorter row throws
        // IndexOutOfBoundsException.
        if (list != null && list.size() > 0) {
            if (detailDataList == null) {
                detailDataList = new ArrayList();
            }
            // Entries 0, 1, 2, 3 and 7 are parsed as numbers, so any non-numeric text in them
            // throws NumberFormatException and the row is not added.
            long addId = Long.parseLong((String) list.get(0));
            long resId = Long.parseLong((String)list.get(1));
            int resType = Integer.parseInt((String)list.get(2));
            long userId = Long.parseLong((String) list.get(3));
            String accountName = (String) list.get(4);
            String content = (String)list.get(5);
            String addTime = (String) list.get(6);
            int platForm =  Integer.parseInt((String)list.get(7));
            String nickName = (String) list.get(8);
            String headUrl = (String) list.get(9);
            String vipImgSrc = null; 
            // Entries 10 and 11 are optional. If one is missing, the exception is logged and the
            // value stays null, so a ten-entry row still becomes a NoteData.
            try {
                vipImgSrc = (String) list.get(10);
            } catch (Exception e) {
                AppLogger.error(e);
            }
            String heroImgSrc = null; 
            try {
                heroImgSrc = (String) list.get(11);
            } catch (Exception e) {
                AppLogger.error(e);
            }
            NoteData data = new NoteData(addId, resId, resType, userId, accountName,
                    content,  addTime, platForm, nickName, headUrl,vipImgSrc, heroImgSrc);
            detailDataList.add(data);

        }
        
    }

    /**
     * Reads the header list. On code 10000, the next four entries are the record count, page size,
     * page index and page count. For example, ["10000","12","20","1","1"] sets recordNum 12 and
     * pageSize 20.
     */
    void setMasterList(ArrayList list) {
        if (list != null && list.size() > 0) {
            resultState = Integer.parseInt((String) list.get(0));    //结果状态
            if (resultState == 10000) {
                if (list.size() >= 5) {
                    recordNum =  Integer.parseInt((String)list.get(1)); //总的笔记个数
                    pageSize = Integer.parseInt((String)list.get(2)); //页大小
                    pageIndex = Integer.parseInt((String)list.get(3));  //当前页号
                    pageNum = Integer.parseInt((String)list.get(4));  //返回的页数
                } else {
                    // A success code without all four paging values is changed to -99.
                    resultState = -99;                                    
                }
            } else {
                // For a failure code, entry 1, if present, is kept as errMsg.
                if (list.size() >= 2) {
                    errMsg = (String) list.get(1);
                }
            }
        }
        
    }
    
    /**
     * Returns null when no note rows were parsed. Items are NoteData.
     */
    public ArrayList getNoteDatas(){
        return detailDataList;
    }

}
