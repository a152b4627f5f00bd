package com.baidu.shucheng91.zone.search;

/**
 * One row of a search result page: its view type (0 header, 1 book, 2 section title, 3 the shelf
 * books found, 4 their footer, 5 module, 6 book card) and its data.
 */
public class SearchItem {
    public int type;
    public Object data;

    public SearchItem(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
