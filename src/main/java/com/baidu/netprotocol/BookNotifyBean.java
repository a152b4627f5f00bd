package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A book of the update-notice list: from the server (with its cover, last update and whether the
 * user subscribed) or from the local shelf (with its cover file and last read time). A book from
 * the server shows its update time; a local one does not.
 */
public class BookNotifyBean {
    @SerializedName("bookid")
    private String bookid;
    @SerializedName("bookname")
    private String bookName;
    @SerializedName("authorname")
    private String authorName;
    @SerializedName("cover")
    private String cover;
    @SerializedName("lastupdate")
    private String lastupdate;
    @SerializedName("isfinish")
    private int finish;
    @SerializedName("issub")
    private int subscribe;
    private transient String coverPath;
    private transient long lastReadTime;
    private transient boolean showUpdateTime = true;
    private transient boolean showTitle;

    /**
     * The books of a JSON array; null when the text is no such array.
     */
    public static List<BookNotifyBean> getList(String json) {
        try {
            return new Gson().fromJson(json, new TypeToken<List<BookNotifyBean>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }

    public String getBookid() {
        return bookid;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getCover() {
        return cover;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getLastupdate() {
        return lastupdate;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public boolean isBookFinish() {
        return finish == 1;
    }

    public boolean isSubscribe() {
        return subscribe == 1;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe ? 1 : 0;
    }

    public boolean isShowUpdateTime() {
        return showUpdateTime;
    }

    public void setShowUpdateTime(boolean showUpdateTime) {
        this.showUpdateTime = showUpdateTime;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }
}
