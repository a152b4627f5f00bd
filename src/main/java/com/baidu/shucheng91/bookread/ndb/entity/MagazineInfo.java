package com.baidu.shucheng91.bookread.ndb.entity;

/**
 * An online NDB book, comic or magazine as a link names it (the "magazine" extra of the online NDB
 * screens): its id, name, cover, the link it came from, its site and its type (1 book, 2 comic,
 * 3 magazine).
 */
public class MagazineInfo extends MagazineEntity {
    private static final long serialVersionUID = 1L;

    private String url;
    private String siteUrl;
    private int type;

    public MagazineInfo() {
    }

    public MagazineInfo(String id) {
        setId(id);
    }

    public String getBookId() {
        return getId();
    }

    public String getComicId() {
        return getId();
    }

    public String getBookName() {
        return getName();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    // Where a link says to start (the NDB dispatcher reads them): the chapter by id or index, the
    // place read in percent, and the file the book is kept in.
    private String chapterId;
    private String chapterIndex;
    private int percentage;
    private String fileName;

    public String getChapterId() {
        return chapterId;
    }

    public String getChapterIndex() {
        return chapterIndex;
    }

    public int getPercentage() {
        return percentage;
    }

    public String getFileName() {
        return fileName;
    }
}
