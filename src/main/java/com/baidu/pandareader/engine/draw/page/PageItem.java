package com.baidu.pandareader.engine.draw.page;

import com.baidu.pandareader.engine.bean.PageElement;

/** An item laid out on a page (e.g. a text ad): its element. */
public class PageItem {
    public PageElement entry;

    public PageItem(PageElement entry) {
        this.entry = entry;
    }
}
