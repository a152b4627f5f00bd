package com.baidu.shucheng91.bookread.ndb.entity;

import java.io.Serializable;

/**
 * What an online NDB screen is told of the book it opens (the "magazine" extra): its id, name,
 * cover, author and description. MagazineInfo is the one a link builds.
 */
public class MagazineEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String cover;
    private String author;
    private String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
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

    public String getCoverPath() {
        return cover;
    }

    public String getAuthor() {
        return author;
    }

    public String getDescription() {
        return description;
    }
}
