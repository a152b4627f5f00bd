package com.baidu.shucheng91.bookread.ndb.entity;

import java.io.Serializable;

/**
 * An online NDB book, comic or magazine as a link names it (the "magazine" extra of the online NDB
 * screens): its id, name, cover, the link it came from, its site and its type (1 book, 2 comic,
 * 3 magazine).
 */
public class MagazineInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String cover;
    private String url;
    private String siteUrl;
    private int type;

    public MagazineInfo() {
    }

    public MagazineInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBookId() {
        return id;
    }

    public String getComicId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBookName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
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
}
