/*
 * Parses a binary response listing the latest chapter of each book into chapterInfoList. It
 * follows the same NetReader layout as the bottom-advert response. After a head check and the
 * result state, a non-zero flag opens an outer record with the action id, application id and
 * update interval. A counted list of nested per-book records follows. On a failed head check only
 * the result state and error message are kept, and chapterInfoList stays null then and also when
 * the flag is zero.
 */
package com.nd.netprotocol;

import com.nd.netprotocol.netreader.NetReader;

import java.util.ArrayList;

/**
 * 
 *                  数据结构类
 */
public class NdChapterUpdateData extends SuperByteNdData {

    private static final long serialVersionUID = 1L;

    public ArrayList<ChapterInfo> chapterInfoList ;

    public NdChapterUpdateData(byte[] data) {
        super(data);
    }

    @Override
    protected void parseData(byte[] data) {
        NetReader r = new NetReader(data);
        if (r.headCheck() == true) {
            this.resultState = r.getResult();
            if (r.readInt() != 0) {
                r.recordBegin();
                actionId = r.readString();
                applicationId = r.readString();
                nextUpdateTimeSpan = r.readInt();
                this.chapterInfoList = new ArrayList<ChapterInfo>();
                int iChapterInfoSize = r.readInt();
                // A count of zero or less yields an empty list, not null.
                for(int i = 0;i < iChapterInfoSize; i++){
                    r.recordBegin();
                    ChapterInfo ci = new ChapterInfo(this);
                    ci.bookID = r.readString();
                    ci.lastChapterID = r.readString();
                    ci.lastChapterName = r.readString();
                    ci.bookName = r.readString();
                    ci.href = r.readString();
                    // The completion flag arrives as a string and is converted by
                    // BaseNdData.parseBoolean; the other fields, including update time and chapter
                    // number, stay raw strings.
                    ci.isFull = BaseNdData.parseBoolean(r.readString());
                    ci.lastUpdateTime = r.readString();
                    ci.chapterNum = r.readString();
                    this.chapterInfoList.add(ci);
                    r.recordEnd();
                }
                r.recordEnd();
            }
        } else {
            this.resultState = r.getResult();
            this.errMsg = r.getErrorMsg();
        }

    }
    /**
     * 书籍的最新章节信息
     */
    public static class ChapterInfo implements java.io.Serializable {
        private static final long serialVersionUID = 1L;
        public String bookID;
        public String lastChapterID;
        public String lastChapterName;
        public String bookName;
        public String href;
        public boolean isFull;
        public String lastUpdateTime;
        public String chapterNum;
        /** The response this item was read from. */
        public final NdChapterUpdateData owner;

        public ChapterInfo(NdChapterUpdateData owner) {
            this.owner = owner;
        }
    }
}
