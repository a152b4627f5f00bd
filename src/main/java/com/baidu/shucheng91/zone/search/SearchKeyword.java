package com.baidu.shucheng91.zone.search;

import java.io.Serializable;

/**
 * One row the search box suggests while typing: a book on the shelf (type 1, with its file path
 * and file type) or an earlier search (type 3).
 */
public class SearchKeyword implements Serializable {
    public static final int TYPE_SHELF_BOOK = 1;
    public static final int TYPE_HISTORY = 3;

    public int type;
    public int fileType;
    public String name;
    public String path;

    public SearchKeyword(int type, String name, String path) {
        this.type = type;
        this.name = name;
        this.path = path;
    }
}
